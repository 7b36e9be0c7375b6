/*
 * Logs in through the launcher screen with TestSupport.logIn and checks the user row stored from
 * the service's answer. It also checks the forward to the main screen, and the three toasts for an
 * empty name, an empty password and a wrong password. setUp builds the service before each test,
 * since every login goes to it.
 */
package ole.cr.tobecheck;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ole.cr.tobecheck.db.Generics;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.LoginActivity;
import ole.cr.tobecheck.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher logs the user in against the survey service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.service();
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() {
        LoginActivity activity = TestSupport.logIn("ana", "survey123");
        // The main screen starts only after the service answers, so the test peeks at the Intent
        // without taking it.
        TestSupport.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        User user = User.getCurrentUser();
        assertEquals("Ana Mora", user.name);
        assertEquals("secret-ana", user.secret);
        // The stored password is the MD5 hex of what was typed, not the typed text.
        assertEquals(Generics.md5("survey123"), user.password);
        assertEquals("Ole Foods", user.company.name);
        assertEquals("Costa Rica", user.company.country.name);

        // Once logged in, the launcher goes straight to the main screen.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The login also queued the download, which ends with four questions and no group left to
        // download.
        TestSupport.waitFor("the download", () -> Question.getAllQuestions().size() == 4 && QuestionGroup.groupsToDownload().isEmpty());
    }

    @Test
    public void emptyFieldsAndWrongCredentialsShowTheirToasts() {
        // An empty field is refused before any request, so its toast is there at once.
        TestSupport.logIn("", "survey123");
        assertEquals("Enter your user name", ShadowToast.getTextOfLatestToast());
        TestSupport.logIn("ana", "");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());

        LoginActivity activity = TestSupport.logIn("ana", "wrong");
        // The wrong-password toast comes after the service answers, so the test waits for the
        // third toast.
        TestSupport.waitFor("the answer", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("The password is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(User.getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
