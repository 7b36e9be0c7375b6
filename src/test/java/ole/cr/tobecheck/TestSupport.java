package ole.cr.tobecheck;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ole.cr.tobecheck.stub.SurveyService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The survey service stand-in, one per test JVM with its data loaded anew for each test, and a
 * wait that runs the main looper while the app's background threads work.
 */
public final class TestSupport {

    private static SurveyService service;

    private TestSupport() {
    }

    public static synchronized SurveyService service() throws IOException {
        if (service == null) {
            service = new SurveyService();
        }
        service.reset();
        service.configureApp();
        return service;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }
}
