package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import tw.com.lorratix.imosstyle.wifi.cWifi;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

    @After
    public void tearDown() {
        cWifi.mUdp.close();
    }

    private static byte[] raw(int id) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void startWritesDefaultFilesAndLoadsDevice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), ImStyle.STYLE_DIR);

        Robolectric.buildActivity(ActivityWelcome.class).setup();

        assertArrayEquals(raw(R.raw.dev_default), Files.readAllBytes(new File(dir, ImStyle.DEV_FILE).toPath()));
        assertArrayEquals(raw(R.raw.pid_default), Files.readAllBytes(new File(dir, ImStyle.PID_FILE).toPath()));
        assertEquals(1, ImStyle.LoadSetting());
    }
}
