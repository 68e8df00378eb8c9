/*
 * Tests the SWP tab of the main screen as the operator budi. The tab lists three documents, and
 * opening one sends an ACTION_VIEW intent for a PDF. Searches are trimmed and show an empty-state
 * view when nothing matches. A tap after logout leads to LoginActivity. Answers that arrive after
 * the tab is left start nothing and leave the home tab in place. openSwpTab logs in, waits for
 * HomeFragment, switches the bottom navigation to SWP and returns once three rows are laid out.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwpTest extends AppTestBase {

    @Test
    public void swpTabListsDocumentsAndOpensThePdf() throws Exception {
        MainActivity main = openSwpTab();
        RecyclerView rv = main.findViewById(R.id.rvSwp);
        // openSwpTab waited for three child views, so row 0 exists without any explicit layout
        // here.
        View first = rv.getChildAt(0);
        assertEquals("SWP Pengisian Bahan Bakar", ((TextView) first.findViewById(R.id.tvName)).getText().toString());

        first.findViewById(R.id.btnRole).performClick();
        // The viewer starts only after the tap's work finishes, so the test polls with peek, which
        // leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().toString().endsWith("/swp/pengisian-bbm.pdf"));
    }

    @Test
    public void searchIsTrimmedAndTapsNeedAValidToken() throws Exception {
        MainActivity main = openSwpTab();
        RecyclerView rv = main.findViewById(R.id.rvSwp);
        EditText search = main.findViewById(R.id.searchUser);

        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "zzz" matches nothing: the empty-state view shows and the list is hidden.
        waitFor(() -> main.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());

        // Surrounding spaces are trimmed, so "  ban " finds one document and the list is shown
        // again.
        search.setText("  ban ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.getVisibility() == View.VISIBLE);

        // spaces only lists all
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both counts are checked because the adapter can already hold three items before the
        // RecyclerView has laid them out as children.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() == 3);

        api("POST", "/logout", null);
        rv.getChildAt(1).findViewById(R.id.btnRole).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // With the session ended on the server, the tap leads to LoginActivity and not to the PDF
        // viewer.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        settle();
        // Nothing else is started after the redirect, so the viewer did not open as well.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void answersAfterTheTabIsLeftReachNothing() throws Exception {
        MainActivity main = openSwpTab();
        BottomNavigationView nav = main.findViewById(R.id.navigationBottom);
        // a tap whose token check answers after the tab is left
        ((RecyclerView) main.findViewById(R.id.rvSwp)).getChildAt(0).findViewById(R.id.btnRole).performClick();
        nav.setSelectedItemId(R.id.nav_home);
        main.getSupportFragmentManager().executePendingTransactions();
        // a list load that is refused after the tab is left
        nav.setSelectedItemId(R.id.nav_swp);
        main.getSupportFragmentManager().executePendingTransactions();
        // commit writes the bad token at once; the load started by returning to SWP must be
        // refused after the tab is left again, without sending the user to LoginActivity.
        main.getSharedPreferences("docu_session", 0).edit().putString("access_token", "bad").commit();
        nav.setSelectedItemId(R.id.nav_home);
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        // Neither late answer started an activity or moved the main frame off HomeFragment.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof HomeFragment);
    }

    private MainActivity openSwpTab() throws Exception {
        login("budi@docu.test", "budi123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bottom navigation and HomeFragment must both be present before the tab is switched.
        waitFor(() -> main.findViewById(R.id.navigationBottom) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof HomeFragment);
        ((BottomNavigationView) main.findViewById(R.id.navigationBottom)).setSelectedItemId(R.id.nav_swp);
        waitFor(() -> {
            RecyclerView rv = main.findViewById(R.id.rvSwp);
            return rv != null && rv.getChildCount() == 3;
        });
        return main;
    }
}
