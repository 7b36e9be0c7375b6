/*
 * Checks that the question-group screen lists each group of survey 300 with its title and a
 * question count in singular or plural form. Setup resets the SurveyService and logs in, waiting
 * until the download has stored every question. The test then makes an answer header for point of
 * sale 101 and opens QuestionGroupActivity with the survey, company and header code in its intent.
 */
package ole.cr.tobecheck;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.QuestionGroupActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.service();
        TestSupport.logInAndDownload();
    }

    @Test
    public void questionGroupsShowTheirQuestionCounts() {
        Survey survey = Survey.getSurvey(300, Company.getCompany(1));
        // The header's code goes into the intent below, so the header has to exist before the
        // activity is built.
        AnswerHeader header = AnswerHeader.newAnswerHeader(User.getCurrentUser(), POS.getPOS(101, Distributor.getDistributor(10)), survey, new Date(), "Android", "1.0");

        QuestionGroupActivity activity = Robolectric.buildActivity(QuestionGroupActivity.class, new android.content.Intent()
                .putExtra(QuestionGroupActivity.SURVEY_ID, 300)
                .putExtra(QuestionGroupActivity.COMPANY_ID, 1)
                .putExtra(QuestionGroupActivity.ANSWER_HEADER_CODE, header.code)).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The survey has two groups: the first, Shelf, holds 2 questions, and the second holds 1,
        // which shows the singular form.
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Shelf", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals("2 questions", ((TextView) row.findViewById(R.id.detailTextView)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("1 question", ((TextView) row.findViewById(R.id.detailTextView)).getText().toString());
    }
}
