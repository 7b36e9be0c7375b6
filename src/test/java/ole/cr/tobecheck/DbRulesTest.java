/*
 * Exercises the db model classes directly, with no screen involved. Each test builds rows through
 * the newX factory methods, then checks three things: which stored row a later factory call
 * updates, what the query methods return, and how fields survive an update. The five fields form a
 * fixture of two countries, one company and two distributors, one in each country. JUnit makes a
 * new test instance per test, so these fields are built again before every test body. Several
 * checks rely on a second factory call with the same key returning the very object the first call
 * gave back.
 */
package ole.cr.tobecheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.db.Answer;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Country;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.Option;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The upsert and query rules of the db classes that the jobs rest on, through the ActiveAndroid
 * stand-in on Android's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {

    private final Country costaRica = Country.newCountry(506, "Costa Rica", "CR", null);
    private final Country panama = Country.newCountry(507, "Panama", "PA", null);
    private final Company company = Company.newCompany(1, "Ole Foods", costaRica);
    /**
     * The two distributors sit in different countries, so the per-country queries below can tell
     * their points of sale apart.
     */
    private final Distributor central = Distributor.newDistributor(10, "Central", company, costaRica);
    private final Distributor isthmus = Distributor.newDistributor(20, "Isthmus", company, panama);

    @Test
    public void upsertsUpdateTheRowOfTheirKey() {
        // A null country keeps the stored one, and a row keeps one object however it is loaded.
        assertSame(company, Company.newCompany(1, "Ole", null));
        // getCompany reloads by key, so comparing ids checks the country that was stored, not the
        // object that was passed.
        assertEquals(costaRica.getId(), Company.getCompany(1).country.getId());
        // The second newCompany with id 1 updated the row instead of adding one.
        assertEquals(1, Company.getAllCompanies().size());

        // Every field is filled here so that the later call, with nulls and an empty latitude,
        // shows which values survive an update.
        POS pos = POS.newPOS(101, "Sol", "Av 2", "2222", "a@b.cr", central, company, "code", "9.9", "-84");
        // modified is set to YES and saved so the assertion below can show that the next newPOS
        // puts it back to NO.
        pos.modified = Generics.YES;
        pos.save();
        // Same posId 101 under the same distributor, so this updates the stored row, passing a
        // null code, an empty latitude and a null longitude.
        POS again = POS.newPOS(101, "Sol 2", "Av 3", "2223", "a@b.cr", central, company, null, "", null);
        assertSame(pos, again);
        assertSame(pos, POS.getPOS(101, Distributor.getDistributor(10)));
        // An empty latitude and a null longitude both leave the stored coordinates, so "9.9" and
        // "-84" remain.
        assertEquals("9.9", again.latitude);
        assertEquals("-84", again.longitude);
        assertEquals(Generics.NO, again.modified);
        assertNull(again.getPictureURL());
        // The expected name carries the distributor id 10 and the POS id 101.
        assertEquals("POS_1_10_101.jpg", again.getPictureName());
        // posId is matched only within its distributor.
        POS other = POS.newPOS(101, "Canal", null, null, null, isthmus, company, null, null, null);
        // The same posId under isthmus made a second row rather than changing Sol.
        assertEquals(2, POS.getAllPOS().size());
        assertEquals("Canal", POS.getPOS(101, isthmus).name);
        // A null distributor finds no POS, even though two rows have id 101.
        assertNull(POS.getPOS(101, null));
        // Filtering by panama gives only the row under isthmus, the distributor placed in that
        // country.
        assertEquals(1, POS.getAllPOS(panama).size());
        assertSame(other, POS.getAllPOS(panama).get(0));
        // central's list holds only the updated Sol row.
        assertEquals(1, central.posList().size());

        Survey survey = Survey.newSurvey(300, "Shelf", new Date(), "Placement", company);
        QuestionGroup group = QuestionGroup.newQuestionGroup(1, "Shelf", survey);
        group.questionsDownloaded = Generics.YES;
        group.save();
        // With its questions marked downloaded, the only group is not listed for download.
        assertEquals(0, QuestionGroup.groupsToDownload().size());
        // Upserting group id 1 of the same survey again marks it as needing a download once more,
        // as the next count shows.
        QuestionGroup.newQuestionGroup(1, "Shelf again", survey);
        assertEquals(1, QuestionGroup.groupsToDownload().size());
        // A null company finds no survey, even with id 300 stored.
        assertNull(Survey.getSurvey(300, null));
    }

    @Test
    public void downloadResetRevivesRowsMarkedDeleted() {
        POS pos = POS.newPOS(101, "Sol", null, null, null, central, company, null, null, null);
        Survey survey = Survey.newSurvey(300, "Shelf", new Date(), "Placement", company);
        QuestionGroup group = QuestionGroup.newQuestionGroup(1, "Shelf", survey);
        Question question = Question.newQuestion(2, "At eye level?", 1, Question.QUESTION_TYPE_OPTION, survey, null, null);
        // central and the four new rows are all marked deleted and saved, so each reset below has
        // a row to revive.
        central.deleted = pos.deleted = survey.deleted = group.deleted = question.deleted = Generics.YES;
        central.save();
        pos.save();
        survey.save();
        group.save();
        question.save();

        // Each class resets its own table, and the counts below show every row back in its getAll
        // list.
        Distributor.setAllNotDeleted();
        POS.setAllNotDeleted();
        Survey.setAllNotDeleted();
        QuestionGroup.setAllNotDeleted();
        Question.setAllNotDeleted();

        // Two distributors: central, revived, and isthmus, which was never marked.
        assertEquals(2, Distributor.getAllDistributors().size());
        assertEquals(1, POS.getAllPOS().size());
        assertEquals(1, Survey.getAllSurveys().size());
        assertEquals(1, QuestionGroup.getAllQuestionGroups().size());
        assertEquals(1, Question.getAllQuestions().size());
    }

    @Test
    public void answersAndHeadersFollowTheSendingRules() {
        User user = User.newUser(7, "Ana", "key", "secret", true, company);
        // Before login() no user is current, and getOpenHeaders then returns null rather than an
        // empty list.
        assertNull(AnswerHeader.getOpenHeaders());
        user.login();
        POS pos = POS.newPOS(101, "Sol", null, null, null, central, company, null, null, null);
        Survey survey = Survey.newSurvey(300, "Shelf", new Date(), "Placement", company);
        QuestionGroup group = QuestionGroup.newQuestionGroup(1, "Shelf", survey);
        Question question = Question.newQuestion(2, "At eye level?", 1, Question.QUESTION_TYPE_OPTION, survey, null, null);
        // Yes is added second, yet the label list at the end puts it before No.
        Option.newOption(question, 2, "No", 0);
        Option.newOption(question, 1, "Yes", 1);

        // A fixed start time, so that the same second can be passed again to reach the same
        // header.
        Date started = new Date(1700000000000L);
        AnswerHeader header = AnswerHeader.newAnswerHeader(user, pos, survey, started, "S-1", "Android", "1.0");
        // The code begins with the ids of company, user, distributor, POS and survey, each
        // followed by an underscore; only those 15 characters are compared.
        assertEquals("1_7_10_101_300_", header.code.substring(0, 15));
        // The same user, POS, survey and second update the header; a null sessionId keeps its own.
        assertSame(header, AnswerHeader.newAnswerHeader(user, pos, survey, started, null, "Other", Generics.YES, AnswerHeader.SURVEY_STATUS_OPEN, "2.0"));
        assertEquals("S-1", header.sessionId);
        // The second call passed "Other", yet the device identifier still reads Android.
        assertEquals("Android", header.deviceIdentifier);
        // Still one open header, because the update added no row.
        assertEquals(1, AnswerHeader.getOpenHeaders().size());
        // A minute later is a different second, so this call makes a second header, this time
        // completed.
        AnswerHeader later = AnswerHeader.newAnswerHeader(user, pos, survey, new Date(started.getTime() + 60000), null, "Android", Generics.YES, AnswerHeader.SURVEY_STATUS_COMPLETED, "1.0");
        assertSame(later, AnswerHeader.lastSurvey(user, pos, survey));
        // After verifySentHeaders the completed header is still not marked sent.
        AnswerHeader.verifySentHeaders();
        assertEquals(Generics.NO, later.sent);
        // Of the two headers stored, one is pending to send.
        assertEquals(1, AnswerHeader.getPendingToSend().size());

        Answer answer = Answer.newAnswer(header, question, "1", null, null, 1, null);
        answer.sent = Generics.YES;
        answer.save();
        // answerId 0 keeps a sent answer pending; a negative option keeps the stored one.
        assertEquals(1, Answer.getPendingToSend().size());
        // The upsert matches on header and question and returns the same object, now with value
        // "0", a comment and a photo path.
        assertSame(answer, Answer.newAnswer(header, question, "0", "note", null, -1, "/tmp/x.jpg"));
        assertEquals(Integer.valueOf(1), answer.option);
        // The update puts sent back to NO.
        assertEquals(Generics.NO, answer.sent);
        assertEquals(1, header.answers().size());
        // The new photo path makes this answer one photo not yet sent.
        assertEquals(1, Answer.getNotSentPhotos().size());
        // The expected name carries the survey id 300 and the question id 2.
        assertEquals("ANS_1_300_2_0.jpg", answer.getPictureName());

        // getOptionsLabel takes the application as its Context, and the prompt comes first in the
        // list, before the option names.
        List<String> labels = Option.getOptionsLabel(question, org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(List.of("Pick an option", "Yes", "No"), labels);
    }

    @Test
    public void md5IsTwoHexDigitsPerByte() {
        // The digest of "a" starts with byte 0x0c.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Generics.md5("a"));
        assertEquals("", Generics.md5(""));
        // A null string converts to FALSE, not to null.
        assertEquals(Boolean.FALSE, Generics.stringToBoolean(null));
    }
}
