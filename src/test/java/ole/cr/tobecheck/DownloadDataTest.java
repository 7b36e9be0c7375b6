/*
 * Checks what DownloadDataJob writes: rows for every level from country down to option, the
 * pictures in the picture folder, and the last session from the service. It also checks the main
 * screen refresh that the job brings about, and the toast shown when the service cannot be
 * reached. setUp builds the service before each test, so sessions can be added to it before the
 * login queues the download. The download runs in the background, so each check of its results
 * polls with TestSupport.waitFor.
 */
package ole.cr.tobecheck;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Country;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Option;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.job.DownloadDataJob;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.MainActivity;
import ole.cr.tobecheck.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DownloadDataJob, queued by the login, fills the database and the picture folder and refreshes the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

    /**
     * Kept from setUp so that a test can add sessions before logging in.
     */
    private SurveyService service;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service();
    }

    @Test
    public void downloadFillsTheDatabaseAndRefreshesTheMainScreen() throws Exception {
        // This file must exist before the download starts, so the test can show that the download
        // prunes it.
        File strayPicture = new File(Utils.getPictureFolder(), "POS_999.jpg");
        assertTrue(strayPicture.createNewFile());
        // Adds a session for survey 300 at distributor 10 and POS 101, which the download brings
        // back as the last survey.
        TestSupport.addSession(service, 300, 10, 101, "2026-03-04 10:20:30");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recyclerView);
        // No cards before login.
        assertEquals(0, cards.getAdapter().getItemCount());

        TestSupport.logInAndDownload();

        Company company = Company.getCompany(1);
        assertEquals(2, Country.getAllCountries().size());
        assertEquals(2, Distributor.getAllDistributors(company).size());
        POS sol = POS.getPOS(101, Distributor.getDistributor(10));
        assertEquals("Avenida 2, San Jose", sol.address);
        Survey survey = Survey.getSurvey(300, company);
        assertEquals(2, QuestionGroup.getAllQuestionGroups(survey).size());
        // A question is found by its id within both its group and its survey.
        Question eyeLevel = Question.getQuestion(2, QuestionGroup.getQuestionGroup(1, survey), survey);
        assertEquals(2, Option.getAllOptions(eyeLevel).size());
        // The question's picture survives the pruning that the next group's fetch starts with.
        File questionPicture = new File(Utils.getPictureFolder(), "QTN_1_300_1.jpg");
        // Pictures and the last session arrive after the rows, so the test waits for all three.
        TestSupport.waitFor("the pictures and the last session", () -> sol.picturePath != null
                && questionPicture.length() > 0 && AnswerHeader.lastSurvey(User.getCurrentUser(), sol, survey) != null);
        assertTrue(new File(sol.picturePath).length() > 0);
        assertEquals(questionPicture.getPath(), Question.getQuestion(1, QuestionGroup.getQuestionGroup(1, survey), survey).picturePath);
        // The download's pruning removed the stray file.
        assertFalse(strayPicture.exists());
        assertEquals("S-9", AnswerHeader.lastSurvey(User.getCurrentUser(), sol, survey).sessionId);

        // The events refreshed the screen that was open: Costa Rica's two points of sale.
        TestSupport.waitFor("the refresh", () -> cards.getAdapter().getItemCount() == 2);
        // Both spinners hold two entries after the refresh.
        assertEquals(2, ((Spinner) main.findViewById(R.id.surveySpinner)).getAdapter().getCount());
        assertEquals(2, ((Spinner) main.findViewById(R.id.countrySpinner)).getAdapter().getCount());
    }

    @Test
    public void unreachableServiceShowsTheErrorToast() throws Exception {
        TestSupport.logInAndDownload();
        Robolectric.setupActivity(MainActivity.class);
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("tobecheck.baseUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/api/v1");
        }

        // A second download is queued directly, after the first, against the unreachable base URL.
        ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new DownloadDataJob());

        TestSupport.waitFor("the error toast", () -> "The survey service could not be reached".equals(ShadowToast.getTextOfLatestToast()));
    }
}
