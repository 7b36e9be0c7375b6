/*
 * Walks from the survey list to the question screen. SurveysActivity, opened for POS 101 of
 * distributor 10, lists Store visit second. Clicking it creates an answer header for that POS and
 * survey 400, then starts QuestionGroupActivity with the header's code. That intent builds the
 * group screen. There, clicking the empty second group shows a toast and starts nothing, while
 * clicking the first group starts QuestionActivity with group 1 and the same header code.
 */
package ole.cr.tobecheck;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.ui.activity.QuestionActivity;
import ole.cr.tobecheck.ui.activity.QuestionGroupActivity;
import ole.cr.tobecheck.ui.activity.SurveysActivity;
import ole.cr.tobecheck.ui.fragment.QuestionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A survey chosen for a point of sale gets a new answer header and opens its groups;
 * a group with questions opens them, an empty one says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyChoiceTest {

    @Test
    public void chosenSurveyOpensItsGroupsAndAGroupItsQuestions() throws Exception {
        TestSupport.service();
        TestSupport.logInAndDownload();
        SurveysActivity surveys = Robolectric.buildActivity(SurveysActivity.class, new Intent()
                .putExtra(SurveysActivity.POS_ID, 101).putExtra(SurveysActivity.DISTRIBUTOR_ID, 10)).setup().get();
        ListView surveyList = (ListView) surveys.findViewById(R.id.listView);
        assertEquals("Store visit", ((TextView) surveyList.getAdapter().getView(1, null, surveyList).findViewById(R.id.textView)).getText().toString());

        // performItemClick runs the list's click listener right away, so the started intent and
        // the new header can be read on the next lines.
        shadowOf(surveyList).performItemClick(1);
        Intent groupsIntent = shadowOf(surveys).getNextStartedActivity();
        assertEquals(400, groupsIntent.getIntExtra(QuestionGroupActivity.SURVEY_ID, 0));
        AnswerHeader header = AnswerHeader.getAnswerHeader(groupsIntent.getStringExtra(QuestionGroupActivity.ANSWER_HEADER_CODE));
        assertEquals(Integer.valueOf(101), header.pos.posId);
        assertEquals(Integer.valueOf(400), header.survey.surveyId);

        // Reusing the captured intent gives the group screen exactly the extras that the survey
        // screen set.
        QuestionGroupActivity groups = Robolectric.buildActivity(QuestionGroupActivity.class, groupsIntent).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.listView);
        shadowOf(groupList).performItemClick(1);
        assertEquals("This group has no questions", ShadowToast.getTextOfLatestToast());
        // The empty group must not start an activity; otherwise the next getNextStartedActivity
        // would return its intent instead of the question screen's.
        assertNull(shadowOf(groups).getNextStartedActivity());
        shadowOf(groupList).performItemClick(0);
        Intent questions = shadowOf(groups).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(1, questions.getIntExtra(QuestionFragment.QUESTION_GROUP_ID, 0));
        assertEquals(header.code, questions.getStringExtra(QuestionFragment.ANSWER_HEADER_CODE));
    }
}
