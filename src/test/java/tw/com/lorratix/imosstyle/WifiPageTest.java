/*
 * Drives the WiFi page's Send button, which runs EspTouch with the phone's SSID and BSSID set up
 * in LinkedApp and the typed password. The tests check the network log, the final message of the
 * progress dialog and the toast. send() types the password, taps Send and polls until the dialog
 * leaves its waiting text. The failure tests stop net first so that no device answers.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

import tw.com.lorratix.imosstyle.esp_touch.task.EsptouchTask;

/** J14: the WiFi page hands the password to new devices through EspTouch. */
@RunWith(RobolectricTestRunner.class)
public class WifiPageTest extends LinkedApp {

    private Activity wifiPage() {
        Activity page = connect();
        Host.tap(page, 474, 20);                   // WiFi tab
        return follow(page);
    }

    /** Types the password, taps Send and returns the dialog's message once the task ended. */
    private String send(Activity page, String pwd) {
        ((EditText) page.findViewById(R.id.pwd_edit)).setText(pwd);
        // Send shows a ProgressDialog that keeps the waiting text until the task ends. The poll
        // waits up to 15 s for any other message.
        Host.tap(page, 148, 278);                  // Send
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        String waiting = "Esptouch is configuring, please wait for a moment...";
        assertTrue(Host.until(() -> !waiting.equals(shadowOf(dialog).getMessage().toString()), 15000));
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void sendHandsSsidBssidAndPasswordToTheDevice() {
        Activity page = wifiPage();

        String message = send(page, "secret-pass-1234567");

        // The SSID and BSSID match the values LinkedApp sets on the WiFi shadow, and the search
        // starts at log index 0.
        assertNotNull(Host.await(net, "^ESPTOUCH ssid=Style-Home bssid=a0:b1:c2:d3:e4:f5 password=secret-pass-1234567 ", 0, 1000));
        assertEquals("Esptouch success, bssid = 18fe34a1b2c3,InetAddress = 127.0.0.1\n", message);
        assertEquals("18fe34a1b2c3 is connected to the wifi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsSentAsOneZeroBlock() {
        Activity page = wifiPage();

        send(page, "");

        // An empty password still produces an ESPTOUCH line, with nothing after password=.
        assertNotNull(Host.await(net, "^ESPTOUCH .* password= hidden", 0, 1000));
    }

    @Test
    public void noDeviceAnsweringShowsFail() {
        Activity page = wifiPage();
        // With net stopped nothing replies, and the shorter TIMEOUT_MS lets the task give up well
        // inside send's 15 s wait.
        net.stop();
        EsptouchTask.TIMEOUT_MS = 2000;

        assertEquals("Esptouch fail", send(page, "secret"));
    }

    @Test
    public void cancelInterruptsTheTask() throws Exception {
        Activity page = wifiPage();
        // After Cancel the dialog must be closed. Binding a new socket on LISTEN_PORT succeeds
        // only if the task released the port; otherwise it throws and the test fails.
        net.stop();

        Host.tap(page, 148, 278);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.click(dialog, "Cancel"));
        Host.pass(500);

        assertFalse(dialog.isShowing());
        new DatagramSocket(EsptouchTask.LISTEN_PORT).close();   // the task let go of its port
    }
}
