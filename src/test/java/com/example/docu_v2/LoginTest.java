/*
 * Exercises sign-in and session handling: MainActivity without a session sends the user to
 * LoginActivity, a good sign-in saves the user's fields in SessionManager and starts MainActivity,
 * and blank or refused input saves nothing. The session field reads the same stored state the
 * activities write, so the assertions check what the app persisted. refused compares the app's
 * toast with the message the server itself returns for the same credentials, so the test does not
 * fix that wording. nextStarted waits until an activity has been started before taking its Intent.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.docu_v2.util.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Test
    public void launcherWithoutSessionSignsInAndOpensTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token stored, the launcher goes straight to sign-in.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        signIn(login, "budi@docu.test", "budi123");
        Intent toMain = nextStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The login screen finishes itself once MainActivity is started.
        assertTrue(login.isFinishing());
        assertEquals(2, session.getId());
        assertEquals("Budi Santoso", session.getName());
        assertEquals("operator", session.getRole());
        assertEquals(2, session.getLocationId());
        assertEquals("Site Beta", session.getLocation());
        // The operator account is tied to one site, not all sites.
        assertFalse(session.getIsAllSite());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof HomeFragment);
    }

    @Test
    public void emptyOrRefusedSignInSavesNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A blank password, then an email of one space: both are stopped before any request, so a
        // space alone counts as empty.
        signIn(login, "budi@docu.test", "");
        signIn(login, " ", "budi123");
        settle();
        // one toast each and no answer from a server
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Email dan password wajib diisi", ShadowToast.getTextOfLatestToast());

        // A wrong password, then the user still pending approval in ApprovalTest; neither stores a
        // token or starts a screen.
        refused(login, "budi@docu.test", "salah");
        refused(login, "citra@docu.test", "citra123");
        assertNull(session.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tokenTheServerNoLongerAcceptsSendsBackToSignIn() throws Exception {
        login("admin@docu.test", "admin123");
        // Logging out through the API ends the token on the server while the app still holds it.
        api("POST", "/logout", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sends the rejected session to sign-in, clears the stored token and places
        // no fragment.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(session.getToken());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.mainframe));
    }

    private void refused(LoginActivity login, String email, String password) throws Exception {
        // Counting first lets the wait tell the new toast from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        signIn(login, email, password);
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
        // The server's own refusal message for the same credentials is the text the toast must
        // show.
        String message = api("POST", "/login", body).getString("message");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
