/*
 * Checks the main screen's cards of points of sale against its country and survey spinners. It
 * also checks the last-survey line, the tiles drawn when there is no picture, and the extras a
 * card passes to the POS screen. A session for survey 400 at distributor 20 and POS 201 is added
 * to the service before login, so the download stores one header. card measures and lays out the
 * list so a view holder exists for the position. text returns null for a hidden TextView, so a
 * hidden field can be checked as absent.
 */
package ole.cr.tobecheck;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.stub.SurveyService;
import ole.cr.tobecheck.ui.activity.MainActivity;
import ole.cr.tobecheck.ui.activity.POSActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen lists the points of sale of the chosen country, with the last survey of the
 * chosen survey, and a card opens the POS screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static View card(RecyclerView cards, int position) {
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out on every call.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        TextView view = (TextView) card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void cardsFollowTheSpinnersAndOpenThePOSScreen() throws Exception {
        SurveyService service = TestSupport.service();
        TestSupport.addSession(service, 400, 20, 201, "2026-03-04 14:20:30");
        TestSupport.logInAndDownload();
        // The last session arrives after the login returns, so the test waits for its one header.
        TestSupport.waitFor("the last session", () -> AnswerHeader.getAllHeaders().size() == 1);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recyclerView);
        // At first the cards show the first country's points of sale.
        assertEquals("Mini Luna", text(card(cards, 0), R.id.name));
        assertEquals("Calle 5, Heredia", text(card(cards, 0), R.id.address));

        ((Spinner) main.findViewById(R.id.countrySpinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.surveySpinner)).setSelection(1);
        // Selecting the second country and the second survey refreshes the cards, and the wait
        // polls until the first card's name changes.
        TestSupport.waitFor("Panama's points of sale", () -> "Bodega Canal".equals(text(card(cards, 0), R.id.name)));
        // The session time is shown as day/month/year in 12-hour form with AM or PM.
        assertEquals("Last survey: 04/03/2026 02:20:30 PM", text(card(cards, 0), R.id.lastSurvey));
        assertEquals("Kiosco Colon", text(card(cards, 1), R.id.name));
        // null from text means the view is hidden, here for a point of sale with no address and no
        // session.
        assertEquals(null, text(card(cards, 1), R.id.address));
        assertEquals(null, text(card(cards, 1), R.id.lastSurvey));
        // Without a picture or a flag, the letter and the country code tiles show.
        assertTrue(((ImageView) card(cards, 1).findViewById(R.id.posImage)).getDrawable() instanceof TextDrawable);
        assertTrue(((ImageView) card(cards, 1).findViewById(R.id.countryImage)).getDrawable() instanceof TextDrawable);

        // The second card passes POS 202 with distributor 20, company 1 and the survey picked in
        // the spinner, 400.
        card(cards, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(POSActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(202, intent.getIntExtra("posId", 0));
        assertEquals(20, intent.getIntExtra("distribuidorId", 0));
        assertEquals(1, intent.getIntExtra("companyId", 0));
        assertEquals(400, intent.getIntExtra("surveyId", 0));
    }
}
