package com.example.docu_v2;

import static com.example.docu_v2.StbmTest.pickDate;
import static com.example.docu_v2.StbmTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodoTest extends AppTestBase {

    private static RecyclerView list(TodoActivity a, int n) {
        RecyclerView rv = a.findViewById(R.id.recyclerTodo);
        // Requiring a child view as well as the count keeps callers from calling getChildAt(0)
        // before layout.
        waitFor(() -> rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0);
        return rv;
    }

    /** The stand-in's first todo of a tab. */
    private static JSONObject first(String status) throws Exception {
        // status takes the tab values "ongoing" or "completed" of the status_data query.
        return api("GET", "/get-todo-list?status_data=" + status, null).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void ongoingPagesByScrollAndHistoryShowsDone() throws Exception {
        login("budi@docu.test", "budi123");
        TodoActivity a = Robolectric.buildActivity(TodoActivity.class, StbmTest.fromHome(R.id.todo)).setup().get();

        RecyclerView rv = list(a, 20);
        // The operator budi gets no update button on the rows; adminUpdatesStatusAndComment shows
        // the admin does.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.btnUpdate).getVisibility());
        // Scrolling far past the end loads the next page, which brings 5 more rows for 25 in all.
        rv.scrollBy(0, 100000);
        list(a, 25);
        // the short page was the last: scrolling on adds nothing
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        settle();
        // The count is still 25 after settle, so the scroll past the short last page added no
        // rows.
        assertEquals(25, rv.getAdapter().getItemCount());

        a.findViewById(R.id.btnHistory).performClick();
        assertEquals("done", text(list(a, 4).getChildAt(0), R.id.tvStatus));
    }

    @Test
    public void aTabPickedWhileAPageLoadsShowsThatTab() throws Exception {
        login("budi@docu.test", "budi123");
        TodoActivity a = Robolectric.buildActivity(TodoActivity.class).setup().get();
        list(a, 20);
        // Thread count before the interrupted search; the final check requires that it has not
        // grown.
        long threads = volleyThreads();
        EditText search = a.findViewById(R.id.searchTodo);
        search.setText("ex-01");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the ongoing search page is still on its way
        a.findViewById(R.id.btnHistory).performClick();
        RecyclerView rv = list(a, 4);
        settle();
        // settle lets the late page arrive; four rows of "done" afterwards show that it was not
        // added to the history list.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("done", text(rv.getChildAt(0), R.id.tvStatus));
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void searchAndFilterSheetReloadFromPageOne() throws Exception {
        login("admin@docu.test", "admin123");
        TodoActivity a = Robolectric.buildActivity(TodoActivity.class).setup().get();
        list(a, 20);
        EditText search = a.findViewById(R.id.searchTodo);
        search.setText("ex-02");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        list(a, 7);

        a.findViewById(R.id.btnFilter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Spinner location = sheet.findViewById(R.id.spinnerLocation);
        waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() == 4);
        // The sheet's spinner has four entries, and position 2 is the second location after the
        // first entry.
        location.setSelection(2);
        sheet.findViewById(R.id.etTanggalAwal).performClick();
        // pickDate takes calendar months, so 11 is November and the range runs from 6 to 15
        // November.
        pickDate(2026, 11, 6);
        sheet.findViewById(R.id.etTanggalAkhir).performClick();
        pickDate(2026, 11, 15);
        sheet.findViewById(R.id.btnTerapkan).performClick();
        // EX-02 at Site Beta, 6 to 15 November: todos 5 and 9
        assertEquals("Perbaikan temuan 5", text(list(a, 2).getChildAt(0), R.id.tvDescription));
    }

    @Test
    public void adminUpdatesStatusAndComment() throws Exception {
        login("admin@docu.test", "admin123");
        TodoActivity a = Robolectric.buildActivity(TodoActivity.class).setup().get();
        list(a, 20).getChildAt(0).findViewById(R.id.btnUpdate).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(R.id.spinnerStatus)).setSelection(3);
        ((EditText) sheet.findViewById(R.id.etComment)).setText("Beres");
        sheet.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Update berhasil".equals(ShadowToast.getTextOfLatestToast()));
        // todo 1 left the ongoing tab
        RecyclerView rv = list(a, 20);
        waitFor(() -> text(rv.getChildAt(0), R.id.tvDescription).equals("Perbaikan temuan 2"));
        assertEquals(1, first("completed").getInt("id"));
        assertEquals("Beres", first("completed").getString("comment"));

        // "Pilih Status" keeps the status and sends the comment
        rv.getChildAt(0).findViewById(R.id.btnUpdate).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.etComment)).setText("Cek");
        next.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !next.isShowing());
        assertEquals("waiting", first("ongoing").getString("status_todo"));
        assertEquals("Cek", first("ongoing").getString("comment"));
    }
}
