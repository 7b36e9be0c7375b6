package ole.cr.tobecheck;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.LoginActivity;
import ole.cr.tobecheck.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SurveyService service;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service(); org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void loginDownloadsTheCompanyData() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.userTxt)).setText("ana");
        ((EditText) activity.findViewById(R.id.passwordTxt)).setText("survey123");
        activity.findViewById(R.id.loginButton).performClick();

        TestSupport.waitFor("the main screen", () -> shadowOf(activity).getNextStartedActivity() != null);
        try { Thread.sleep(5000); } catch (Exception e) {} org.robolectric.shadows.ShadowLooper.idleMainLooper(); System.out.println("CALLS " + service.calls + " POS " + POS.getAllPOS().size() + " groups " + QuestionGroup.getAllQuestionGroups().size()+ " todo " + QuestionGroup.grooupsToDownload().size());
        try { TestSupport.waitFor("all question groups", () -> POS.getAllPOS().size() == 4 && QuestionGroup.grooupsToDownload().isEmpty() && QuestionGroup.getAllQuestionGroups().size() == 4);
        } finally { System.out.println("CALLS2 " + service.calls + " POS " + POS.getAllPOS().size() + " groups " + QuestionGroup.getAllQuestionGroups().size()+ " todo " + QuestionGroup.grooupsToDownload().size() + " q " + ole.cr.tobecheck.db.Question.getAllQuestions().size()); }
        assertEquals("Ana Mora", User.getCurrentUser().name);
    }
}
