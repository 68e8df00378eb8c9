/*
 * Tests MainActivity's header, profile and tab switching with a signed-in session. start builds
 * the activity from a given Intent and returns once the expected fragment holds mainframe; the
 * profile is reached by the header starting MainActivity again with the open_profile extra. The
 * session field shares stored state with the app, which lets a test set the last checklist date
 * directly or put a logged-out token back to probe the server.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.docu_v2.util.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);

    @Test
    public void headerPictureOpensTheProfileWhichLogsOut() throws Exception {
        login("budi@docu.test", "budi123");
        MainActivity main = start(new Intent(app, MainActivity.class), HomeFragment.class);
        // No checklist has been sent today, so home shows the not-done label.
        assertEquals("Checklist hari ini: Belum", text(main, R.id.checkListMain));
        assertEquals("Budi Santoso", text(main, R.id.headerName));

        main.findViewById(R.id.headerProfile).performClick();
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toProfile.getComponent().getClassName());
        // The header reopens MainActivity rather than a separate screen; the extra makes it show
        // ProfileFragment.
        assertTrue(toProfile.getBooleanExtra("open_profile", false));

        MainActivity profile = start(toProfile, ProfileFragment.class);
        assertEquals("Budi Santoso", text(profile, R.id.tvName));
        // For this account roleLocation shows just the role string.
        assertEquals("operator", text(profile, R.id.roleLocation));
        assertEquals("Site Beta", text(profile, R.id.tvLocation));

        // Kept before logout so it can be written back afterwards.
        String token = session.getToken();
        profile.findViewById(R.id.btnLogout).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(session.getToken());
        // the server no longer takes the old token
        app.getSharedPreferences("docu_session", Context.MODE_PRIVATE).edit().putString("access_token", token).commit();
        assertEquals("error", api("GET", "/check-token", null).getString("status"));
    }

    @Test
    public void eachTabReplacesTheMainFrame() throws Exception {
        login("admin@docu.test", "admin123");
        // Storing today's date in yyyy-MM-dd form as the last checklist date makes home show the
        // done label without submitting a checklist.
        session.setLastChecklistDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        MainActivity main = start(new Intent(app, MainActivity.class), HomeFragment.class);
        assertEquals("Checklist hari ini: Sudah", text(main, R.id.checkListMain));

        BottomNavigationView nav = main.findViewById(R.id.navigationBottom);
        // tabs and screens are parallel arrays: the item at index i must show the fragment at
        // index i, and ending on nav_home also checks the return to the first tab.
        int[] tabs = {R.id.nav_checklist, R.id.nav_swp, R.id.nav_profile, R.id.nav_home};
        Class<?>[] screens = {ChecklistListFragment.class, SWPFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop index.
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(frame(main)));
        }
    }

    private static MainActivity start(Intent intent, Class<? extends Fragment> tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // isInstance is false for a null fragment, so the wait lasts until the tab is actually
        // placed.
        waitFor(() -> tab.isInstance(frame(main)));
        return main;
    }

    private static Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
