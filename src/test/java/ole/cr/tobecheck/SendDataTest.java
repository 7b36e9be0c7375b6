/*
 * Drives SendDataJob through the app's job manager against the SurveyService and checks what
 * reaches it. Setup resets the service, logs in, waits for the download, and keeps point of sale
 * 101, survey 300 and its three questions. answeredSurvey opens a header, waits for its session
 * id, answers some of the questions, ends the header and marks the POS as modified. With all three
 * questions answered, the session is closed and the POS update is sent; with one answer, the
 * session stays open and the update is held back. Every check waits by polling, since the jobs run
 * on background threads.
 */
package ole.cr.tobecheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.application.ToBeCheckApplication;
import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.job.SendDataJob;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SendDataJob opens sessions, sends answers, closes finished sessions and sends edited
 * points of sale, one chain through the stand-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDataTest {

    private SurveyService service;
    private POS pos;
    private Survey survey;
    private List<Question> questions;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.service();
        TestSupport.logInAndDownload();
        pos = POS.getPOS(101, Distributor.getDistributor(10));
        survey = Survey.getSurvey(300, Company.getCompany(1));
        questions = Question.getAllQuestions(survey);
    }

    /**
     * Starts a survey as the POS screen does (which queues a SendDataJob) and answers the given
     * number of its questions.
     */
    private AnswerHeader answeredSurvey(int answers) {
        AnswerHeader header = AnswerHeader.newAnswerHeader(User.getCurrentUser(), pos, survey, new Date(), "Android", "1.0");
        // Answers are made only once the session id is set on a background thread; waitFor idles
        // the main looper until it appears, or fails after 20 seconds.
        TestSupport.waitFor("the session", () -> header.sessionId != null);
        for (Question question : questions.subList(0, answers)) {
            // Option questions get option id 1 and the others get -1; the first test expects the
            // question at index 1 to be an option question, sent with optionId "1".
            Answer.newAnswer(header, question, "value " + question.questionId, "comment", null, question.questionTypeId.equals(Question.QUESTION_TYPE_OPTION) ? 1 : -1, null);
        }
        header.endDate = new Date();
        header.save();
        pos.name = "Super Sol Norte";
        pos.modified = Generics.YES;
        pos.save();
        return header;
    }

    @Test
    public void finishedSurveyAndEditedPOSReachTheService() {
        AnswerHeader header = answeredSurvey(3);

        ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new SendDataJob("Android", "1.0"));

        // All three conditions must hold together before anything is asserted, because each is set
        // by background work that may still be running.
        TestSupport.waitFor("the close and the POS update", () -> "C".equals(header.status) && Generics.NO.equals(pos.modified)
                && header.answers().stream().allMatch(answer -> Generics.YES.equals(answer.sent)));
        assertEquals(Generics.YES, header.sent);
        assertEquals("S-1", header.sessionId);
        assertEquals("C", service.sessions.get(0).get("sessionStatus").getAsString());
        // The ending date is sent in DATE_FULL format, so it must equal Utils.dateToString of the
        // header's saved end date.
        assertEquals(Utils.dateToString(header.endDate, Utils.DateFormatType.DATE_FULL), service.sessions.get(0).get("endingDate").getAsString());
        assertEquals(header.code, service.sessions.get(0).get("deviceSurveyId").getAsString());
        for (Answer answer : header.answers()) {
            assertEquals(Generics.YES, answer.sent);
            // Answer ids are expected above 5000 after sending, and service.answers is keyed by
            // them, so the lookups below find each answer as the service stored it.
            assertTrue(answer.answerId > 5000);
            assertEquals(answer.value, service.answers.get(answer.answerId).get("value").getAsString());
            assertEquals("S-1", service.answers.get(answer.answerId).get("sessionId").getAsString());
        }
        assertEquals("1", service.answers.get(Answer.getAnswer(header, questions.get(1)).answerId).get("optionId").getAsString());
        assertEquals("Super Sol Norte", service.posUpdates.get(0).get("name").getAsString());
    }

    @Test
    public void aSessionShortOfAnswersStaysOpenAndHoldsThePOSUpdate() throws Exception {
        AnswerHeader header = answeredSurvey(1);

        ToBeCheckApplication.getInstance().getJobManager().addJobInBackground(new SendDataJob("Android", "1.0"));

        Answer answer = header.answers().get(0);
        TestSupport.waitFor("the answer", () -> Generics.YES.equals(answer.sent));
        // The sent answer does not mark the end of the chain; a fixed pause followed by a single
        // idle (a condition that is always true) gives any later close or POS update a chance to
        // happen before the asserts check that none did.
        Thread.sleep(300);
        TestSupport.waitFor("the chain to settle", () -> true);
        assertEquals(AnswerHeader.SURVEY_STATUS_OPEN, header.status);
        assertEquals(Generics.YES, pos.modified);
        assertTrue(service.posUpdates.isEmpty());
        // The service still holds the session as open ("O"), whereas the complete survey in the
        // other test leaves it at "C".
        assertEquals("O", service.sessions.get(0).get("sessionStatus").getAsString());
    }
}
