package ole.cr.tobecheck;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
     * A session that the service already holds, as one opened from another device.
     */
    public static void addSession(SurveyService service, int surveyId, int distributorId, int posId, String startingDate) {
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", "S-9");
        session.addProperty("sessionStatus", "C");
        session.addProperty("companyId", 1);
        session.addProperty("surveyId", surveyId);
        session.addProperty("distributorId", distributorId);
        session.addProperty("pointOfSaleId", posId);
        session.addProperty("startingDate", startingDate);
        service.sessions.add(session);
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
        waitFor("the download", () -> Question.getAllQuestions().size() == 4 && QuestionGroup.groupsToDownload().isEmpty());
        // Forgets the main screen that the login opened, so a test sees only what it starts.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).getNextStartedActivityForResult();
        return activity;
    }

    /**
     * The device's part of taking a picture: a camera app for the capture intent, and the media
     * provider's scan, which Android runs on a file:// output of an app that targets SDK 29 or less.
     */
    public static void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Answers a scan with the scanned file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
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
