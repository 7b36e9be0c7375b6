/*
 * Opens the POS screen for POS 101 of distributor 10 with survey 300, using the extras a main
 * screen card sets. It covers the picture, start, edit and camera actions. setUp logs in and
 * downloads, then waits for the POS picture so that the screen has a local path to show; the tests
 * share service, pos and activity. The tests read fields on the pos object without reloading it,
 * so they rely on the screen and the jobs updating that same object.
 */
package ole.cr.tobecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.POSActivity;
import ole.cr.tobecheck.ui.activity.POSImageActivity;
import ole.cr.tobecheck.ui.activity.QuestionActivity;
import ole.cr.tobecheck.ui.fragment.QuestionFragment;
import ole.cr.tobecheck.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The POS screen as the main screen's card opens it, starting a survey, editing the point of sale
 * and taking its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class POSScreenTest {

    private SurveyService service;
    private POS pos;
    private POSActivity activity;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service();
        TestSupport.logInAndDownload();
        pos = POS.getPOS(101, Distributor.getDistributor(10));
        // The picture is fetched after the rows, so setUp waits until the POS has a path.
        TestSupport.waitFor("the picture", () -> pos.picturePath != null);
        activity = Robolectric.buildActivity(POSActivity.class, new Intent()
                .putExtra("posId", 101).putExtra("distribuidorId", 10)
                .putExtra("companyId", 1).putExtra("surveyId", 300)).setup().get();
    }

    @Test
    public void startButtonStartsTheSurveyAndThePictureOpens() {
        assertEquals("Super Sol", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // Tapping the picture opens the image screen with the stored path.
        activity.findViewById(R.id.posImage).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(POSImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(pos.picturePath, image.getStringExtra("imagePath"));

        activity.findViewById(R.id.fab).performClick();
        // The start asks for confirmation, and the positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The question screen starts after background work, so the test peeks first and takes the
        // Intent afterwards.
        TestSupport.waitFor("the question screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // The new header is looked up by the code that the Intent carries.
        AnswerHeader header = AnswerHeader.getAnswerHeader(question.getStringExtra(QuestionFragment.ANSWER_HEADER_CODE));
        assertEquals(300, question.getIntExtra(QuestionFragment.SURVEY_ID, 0));
        assertEquals(pos, header.pos);
        // sessionId becomes S-1 only after the background call returns.
        TestSupport.waitFor("the session", () -> "S-1".equals(header.sessionId));

        // Without a local copy the picture loads from the service, before the view has a size.
        pos.picturePath = null;
        pos.save();
        // No assertion follows: the check is that setup finishes without an exception.
        Robolectric.buildActivity(POSActivity.class, activity.getIntent()).setup();
    }

    @Test
    public void editValidatesThenSavesShowsAndSendsThePOS() {
        // The edit dialog appears after the menu click, so the test waits for it.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        TestSupport.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Super Sol", ((EditText) dialog.findViewById(R.id.posName)).getText().toString());

        // The download brings no manager.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The manager is checked before the email.
        assertEquals("Enter the manager", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.posBoss)).setText("Eva Soto");
        ((EditText) dialog.findViewById(R.id.posEmail)).setText("not an email");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The email is not valid", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.posEmail)).setText("norte@example.com");
        ((EditText) dialog.findViewById(R.id.posName)).setText("Super Sol Norte");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes only once every field passes.
        TestSupport.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Super Sol Norte", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("norte@example.com", ((TextView) activity.findViewById(R.id.email)).getText().toString());

        // modified turning back to NO marks the end of the send, and the service then holds the
        // update with the new name and manager.
        TestSupport.waitFor("the POS update", () -> Generics.NO.equals(pos.modified));
        assertEquals("Super Sol Norte", service.posUpdates.get(0).get("name").getAsString());
        assertEquals("Eva Soto", service.posUpdates.get(0).get("boss").getAsString());
    }

    @Test
    public void takenPictureIsShownAndUploaded() throws Exception {
        TestSupport.installCamera();
        shadowOf(activity).clickMenuItem(R.id.action_camera);
        // The capture Intent asks the camera to write the POS picture name into the picture
        // folder.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Utils.getPictureFolder(), pos.getPictureName()).getPath(), output.getPath());
        // The test acts as the camera: it writes three bytes to the output file before returning
        // RESULT_OK.
        Files.write(new File(output.getPath()).toPath(), new byte[]{9, 8, 7});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // The result sets the picture path at once, and the upload follows in the background until
        // pictureSent is YES.
        assertEquals(output.getPath(), pos.picturePath);
        TestSupport.waitFor("the upload", () -> Generics.YES.equals(pos.pictureSent));
        // The upload sends kind pos with the POS and distributor ids as strings.
        assertEquals("pos", service.uploads.get(0).get("kind").getAsString());
        assertEquals("101", service.uploads.get(0).get("posId").getAsString());
        assertEquals("10", service.uploads.get(0).get("distributorId").getAsString());
        assertFalse(service.uploads.get(0).get("path").getAsString().isEmpty());
    }
}
