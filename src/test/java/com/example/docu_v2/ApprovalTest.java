/*
 * Drives the user-approval screen under Robolectric and checks both what its list shows and what
 * the server stores, which the test reads back through the base class's api helper. openFromHome
 * reaches ApprovalActivity through MainActivity's home button and builds it from the started
 * Intent. The static helpers row, text and search are shared with MasterDataTest: row forces a
 * layout so list children exist, and search fires the keyboard search action after setting the
 * query. Each test logs in before any screen is built.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends AppTestBase {

    /**
     * Asserts that the home button targets ApprovalActivity, then builds that activity from the
     * very same Intent so any extras MainActivity adds reach the screen.
     */
    private ApprovalActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnUser) != null);
        main.findViewById(R.id.btnUser).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ApprovalActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ApprovalActivity.class, next).setup().get();
    }

    /** Lays the list out and returns row i. */
    static View row(RecyclerView rv, int i) {
        // Without a measure and layout pass a Robolectric RecyclerView has no attached children
        // and getChildAt returns null; the exact 8000-pixel height leaves room for every row, so
        // child index i matches adapter position i while nothing is scrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void search(EditText box, String q) {
        box.setText(q);
        // Setting the text alone starts no query; the screen reloads on the search editor action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static JSONObject user(String search) throws Exception {
        // Queries the server directly and takes the first match, so a search that matches nothing
        // throws from getJSONObject(0).
        return api("GET", "/all-approval?search=" + search, null).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void adminApprovesPendingUserAndListReloads() throws Exception {
        login("admin@docu.test", "admin123");
        ApprovalActivity a = openFromHome();
        RecyclerView rv = a.findViewById(R.id.rvApproval);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // Four users are expected, and the last one starts out refused.
        assertEquals("Tidak Disetujui", text(row(rv, 3), R.id.tvStatus));

        search(a.findViewById(R.id.searchUser), "citra");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View citra = row(rv, 0);
        assertEquals("Belum Disetujui", text(citra, R.id.tvStatus));
        // On a pending row btnLihat approves: afterwards the server's approve field reads "1".
        citra.findViewById(R.id.btnLihat).performClick();

        waitFor(() -> "Berhasil memperbarui status user!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", user("citra").getString("approve"));
        // the reload asks without the filter
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        View reloaded = row(rv, 2);
        assertEquals("Nama: Citra Lestari", text(reloaded, R.id.tvNama));
        assertEquals("Disetujui", text(reloaded, R.id.tvStatus));
        assertEquals(View.GONE, reloaded.findViewById(R.id.btnLihat).getVisibility());
    }

    @Test
    public void nonAdminIsRefusedAndEmptySearchShowsNoData() throws Exception {
        login("budi@docu.test", "budi123");
        // Built directly rather than from the home button.
        ApprovalActivity a = Robolectric.buildActivity(ApprovalActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvApproval);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        // As the operator, pressing btnHapus on the pending row ends in the connection-failure
        // toast, while the server's approve value stays null and the row keeps its label.
        row(rv, 2).findViewById(R.id.btnHapus).performClick();
        waitFor(() -> "Gagal terhubung ke server!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user("citra").isNull("approve"));
        assertEquals("Belum Disetujui", text(row(rv, 2), R.id.tvStatus));

        search(a.findViewById(R.id.searchUser), "tidak-ada");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // An empty result shows tvNoData.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
    }
}
