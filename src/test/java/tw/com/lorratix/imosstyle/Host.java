package tw.com.lorratix.imosstyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets time pass for the app's real threads and its main-looper timers together.
 */
final class Host {

    private Host() {
    }

    static void pass(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets time pass until cond holds; false after timeoutMs. */
    static boolean until(BooleanSupplier cond, long timeoutMs) {
        for (long t = 0; t < timeoutMs; t += 50) {
            if (cond.getAsBoolean()) {
                return true;
            }
            pass(50);
        }
        return cond.getAsBoolean();
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
