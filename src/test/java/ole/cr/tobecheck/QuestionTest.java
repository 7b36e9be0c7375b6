/*
 * Walks the question screen of survey 300 through answering its three questions, with text and
 * option types, a comment, and one cancelled and one kept photo. Along the way it moves back and
 * forth and finishes. Other tests cover cancelling, an option question that starts blank after
 * another one, and a pending survey that the main screen reopens behind a password. setUp logs in,
 * downloads and creates the answer header the way the start button would. open builds the screen
 * from that header's code, and click taps a view and then waits.
 */
package ole.cr.tobecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.Date;

import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.Option;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.ImageActivity;
import ole.cr.tobecheck.ui.activity.MainActivity;
import ole.cr.tobecheck.ui.activity.QuestionActivity;
import ole.cr.tobecheck.ui.fragment.QuestionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering a survey, with its photo, comment and cancel, and resuming one left
 * pending behind the password.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private SurveyService service;
    private Survey survey;
    private AnswerHeader header;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service();
        TestSupport.logInAndDownload();
        survey = Survey.getSurvey(300, Company.getCompany(1));
        // As the POS screen's start button does.
        header = AnswerHeader.newAnswerHeader(User.getCurrentUser(), POS.getPOS(101, Distributor.getDistributor(10)), survey, new Date(), "Android", "1.0");
    }

    private QuestionActivity open(boolean pending) {
        // The extras match what the start sends, and pending set to true brings up the password
        // dialog.
        return Robolectric.buildActivity(QuestionActivity.class, new Intent()
                .putExtra(QuestionFragment.SURVEY_ID, 300).putExtra(QuestionFragment.COMPANY_ID, 1)
                .putExtra(QuestionFragment.ANSWER_HEADER_CODE, header.code)
                .putExtra(QuestionFragment.IS_PENDING_SURVEY, pending)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitFor("the click", () -> true);
    }

    @Test
    public void surveyIsAnsweredWithPhotoAndCommentThenFinished() throws Exception {
        QuestionActivity activity = open(false);
        // The job that the start queued sends the first answer before the user has written it.
        Answer first = Answer.getAnswer(header, Question.getAllQuestions(survey).get(0));
        TestSupport.waitFor("the early send", () -> Generics.YES.equals(first.sent));
        assertEquals("Question 1 of 3", text(activity, R.id.questionTitle));
        assertEquals("Count the fronts on the main shelf", text(activity, R.id.questionDesc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sampleImage).getVisibility());
        // Next with an empty text field is refused with a toast and stays on question 1.
        click(activity, R.id.nextButton);
        assertEquals("Write an answer", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editText)).setText("12");
        click(activity, R.id.nextButton);

        assertEquals("Is the product at eye level?", text(activity, R.id.questionText));
        // An option question refuses next while the spinner is on position 0, the prompt.
        click(activity, R.id.nextButton);
        assertEquals("Pick an option", ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.optionSpinner)).setSelection(1);
        TestSupport.waitFor("the option", () -> true);

        // The comment is saved on the answer of the current question, the second.
        shadowOf(activity).clickMenuItem(R.id.action_comment);
        TestSupport.waitFor("the comment dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comment.findViewById(R.id.commentTxt)).setText("By the door");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the comment", () -> "By the door".equals(Answer.getAnswer(header, Question.getAllQuestions(survey).get(1)).comment));

        TestSupport.installCamera();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // A cancelled capture leaves neither its empty file nor its path.
        shadowOf(activity).clickMenuItem(R.id.action_camera);
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(new File(((Uri) cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
        assertNull(Answer.getAnswer(header, Question.getAllQuestions(survey).get(1)).photoPath);
        shadowOf(activity).clickMenuItem(R.id.action_camera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes two bytes to the output file before reporting RESULT_OK.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // With a photo taken, realImage shows and opens the image screen on its path.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.realImage).getVisibility());
        click(activity, R.id.realImage);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(output.getPath(), image.getStringExtra("imagePath"));

        // On the last question the button reads Finish.
        click(activity, R.id.nextButton);
        assertEquals("Finish", ((Button) activity.findViewById(R.id.nextButton)).getText().toString());
        ((EditText) activity.findViewById(R.id.editText)).setText("2.40");
        // Going back keeps Yes on question 2, and coming forward again shows the 2.40 typed before
        // leaving.
        click(activity, R.id.previousButton);
        assertEquals("Yes", ((Spinner) activity.findViewById(R.id.optionSpinner)).getSelectedItem());
        click(activity, R.id.nextButton);
        assertEquals("2.40", text(activity, R.id.editText));
        ((EditText) activity.findViewById(R.id.editText)).setText("2.50");
        // Finishing closes the screen and sets the end date. The status turns to C in the
        // background, and each answer's value then matches what the service got under its answer
        // id.
        click(activity, R.id.nextButton);

        assertTrue(activity.isFinishing());
        assertNotNull(header.endDate);
        TestSupport.waitFor("the close", () -> "C".equals(header.status));
        for (Answer answer : header.answers()) {
            assertEquals(answer.value, service.answers.get(answer.answerId).get("value").getAsString());
        }
        assertEquals("12", Answer.getAnswer(header, Question.getAllQuestions(survey).get(0)).value);
        assertEquals(output.getPath(), Answer.getAnswer(header, Question.getAllQuestions(survey).get(1)).photoPath);
    }

    @Test
    public void nextOptionQuestionStartsWithNoOption() {
        // Question 4 becomes a second option question with its own options, which the test reaches
        // right after the first option question.
        Question tag = Question.newQuestion(4, "Is the price tag visible?", 1, Question.QUESTION_TYPE_OPTION, survey, null, null);
        Option.newOption(tag, 3, "Yes", 1);
        Option.newOption(tag, 4, "No", 0);
        QuestionActivity activity = open(false);
        ((EditText) activity.findViewById(R.id.editText)).setText("12");
        click(activity, R.id.nextButton);
        Spinner spinner = (Spinner) activity.findViewById(R.id.optionSpinner);
        spinner.setSelection(1);
        TestSupport.waitFor("the option", () -> true);
        click(activity, R.id.nextButton);

        assertEquals("Is the price tag visible?", text(activity, R.id.questionText));
        // The same spinner serves both questions, so it must go back to the prompt at position 0
        // instead of keeping Yes.
        assertEquals(0, spinner.getSelectedItemPosition());
        click(activity, R.id.nextButton);
        assertEquals("Pick an option", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelMarksTheSurveySent() {
        QuestionActivity activity = open(false);
        // Cancel asks for confirmation, then completes the header and marks it and its first
        // answer as sent.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the screen to close", activity::isFinishing);
        assertEquals(Generics.YES, header.sent);
        assertEquals(AnswerHeader.SURVEY_STATUS_COMPLETED, header.status);
        assertEquals(Generics.YES, header.answers().get(0).sent);
    }

    @Test
    public void pendingSurveyResumesBehindThePassword() {
        // The first question is answered and the second is started with no value, which leaves the
        // survey pending.
        Answer.newAnswer(header, Question.getAllQuestions(survey).get(0), "12", null, null, -1, null);
        Answer.newAnswer(header, Question.getAllQuestions(survey).get(1));
        // With a pending header, the main screen at once starts the question screen with
        // IS_PENDING_SURVEY true and that header's code.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent pending = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), pending.getComponent().getClassName());
        assertTrue(pending.getBooleanExtra(QuestionFragment.IS_PENDING_SURVEY, false));
        assertEquals(header.code, pending.getStringExtra(QuestionFragment.ANSWER_HEADER_CODE));

        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, pending).setup().get();
        // The screen resumes on question 2, the one started without a value, and shows the
        // password dialog.
        assertEquals("Question 2 of 3", text(activity, R.id.questionTitle));
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        // An empty password is refused with a toast, a wrong one keeps the dialog open, and the
        // login password closes it.
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.passwordTxt)).setText("wrong");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The password is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.passwordTxt)).setText("survey123");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the dialog to close", () -> !password.isShowing());
        assertFalse(password.isShowing());
    }
}
