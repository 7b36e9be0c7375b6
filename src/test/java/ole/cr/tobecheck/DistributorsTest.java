/*
 * Drives the app through Robolectric, from the main screen's distributors menu down to the surveys
 * list, and then logs out. TestSupport first sets up the service, then logs in and downloads, so
 * that the lists have rows. Each step takes the Intent that the previous screen started and builds
 * the next activity from it. As a result, the extras checked along the way are the ones the next
 * screen reads. The two helpers read a TextView's text, one in an activity and one in a ListView
 * row built by the adapter.
 */
package ole.cr.tobecheck;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.LoginActivity;
import ole.cr.tobecheck.ui.activity.MainActivity;
import ole.cr.tobecheck.ui.activity.POSActivity;
import ole.cr.tobecheck.ui.activity.POSListActivity;
import ole.cr.tobecheck.ui.activity.SurveysActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The distributors' list, from the main screen's menu, leads to a distributor's points of sale
 * and to a POS screen without a survey, whose start button offers the surveys; log out.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributorsTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // The adapter builds the row view fresh, with no recycled view, so the list needs no
        // layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void distributorsLeadToAPOSScreenThatOffersTheSurveysAndLogoutEnds() throws Exception {
        // The service is set up before the login and download that fill the database.
        TestSupport.service();
        TestSupport.logInAndDownload();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_distributors);
        // The distributors screen appears after the menu click, so the test waits until its header
        // views exist.
        TestSupport.waitFor("the distributors", () -> main.findViewById(R.id.fullName) != null);
        assertEquals("Ana Mora", text(main, R.id.fullName));
        assertEquals("Location: Costa Rica", text(main, R.id.location));
        assertEquals("Company: Ole Foods", text(main, R.id.company));
        ListView distributors = (ListView) main.findViewById(R.id.listView);
        assertEquals(2, distributors.getAdapter().getCount());
        assertEquals("Isthmus Trading", row(distributors, 1));
        // Clicking row 0 starts the POS list with DISTRIBUIDOR_ID 10.
        shadowOf(distributors).performItemClick(0);
        Intent posListIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(10, posListIntent.getIntExtra(POSListActivity.DISTRIBUIDOR_ID, 0));

        // The POS list is built from the Intent that the click started.
        POSListActivity posListActivity = Robolectric.buildActivity(POSListActivity.class, posListIntent).setup().get();
        ListView points = (ListView) posListActivity.findViewById(R.id.listView);
        assertEquals("Super Sol", row(points, 1));
        shadowOf(points).performItemClick(1);
        Intent posIntent = shadowOf(posListActivity).getNextStartedActivity();
        assertEquals(POSActivity.class.getName(), posIntent.getComponent().getClassName());
        // A distributor that is not stored lists nothing, and its screen still saves its state.
        Robolectric.buildActivity(POSListActivity.class, new Intent().putExtra(POSListActivity.DISTRIBUIDOR_ID, 99)).setup().pause().stop().saveInstanceState(new Bundle());

        // The controller is kept so that the same screen can be paused and stopped later.
        ActivityController<POSActivity> pos = Robolectric.buildActivity(POSActivity.class, posIntent).setup();
        assertEquals("Super Sol", text(pos.get(), R.id.name));
        // On a POS screen opened with no survey, the floating button starts the surveys list with
        // the POS and distributor ids.
        pos.get().findViewById(R.id.fab).performClick();
        Intent surveys = shadowOf(pos.get()).getNextStartedActivity();
        assertEquals(SurveysActivity.class.getName(), surveys.getComponent().getClassName());
        assertEquals(101, surveys.getIntExtra(SurveysActivity.POS_ID, 0));
        assertEquals(10, surveys.getIntExtra(SurveysActivity.DISTRIBUTOR_ID, 0));
        // Leaving the screen for the surveys' saves its state, with no survey to save.
        pos.pause().stop().saveInstanceState(new Bundle());

        // Logout clears the current user, starts the login screen and finishes the main one.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertNull(User.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // With no user stored, the login screen stays open instead of forwarding to the main
        // screen.
        assertFalse(Robolectric.setupActivity(LoginActivity.class).isFinishing());
    }
}
