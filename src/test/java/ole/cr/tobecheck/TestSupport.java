package ole.cr.tobecheck;

import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.LoginActivity;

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

    /**
     * Logs in from the launcher with the given credentials, as a user types them.
     */
    public static LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.userTxt)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordTxt)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Logs in as the stand-in's user and waits until the download has stored every question.
     */
    public static LoginActivity logInAndDownload() {
        LoginActivity activity = logIn("ana", "survey123");
        waitFor("the download", () -> Question.getAllQuestions().size() == 4 && QuestionGroup.grooupsToDownload().isEmpty());
        return activity;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Moves the simulated clock too, so that delayed messages (Picasso's batches) go out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
