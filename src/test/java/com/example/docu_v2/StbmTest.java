package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StbmTest extends AppTestBase {

    /** The intent that the home tab's button starts. */
    static Intent fromHome(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is clicked only once HomeFragment fills the main frame, the same wait that
        // StatusDailyTest and SwpTest make before they touch the home screen.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainframe) instanceof HomeFragment);
        main.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call hands back
        // the intent of its own click.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for n rows, lays them all out and returns row i. */
    private static View row(Activity a, int n, int i) {
        RecyclerView rv = a.findViewById(R.id.rvStbm);
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        // A RecyclerView only creates views for rows inside its bounds, so measuring and laying it
        // out at 480 by 8000 pixels gives every row a child view and getChildAt(i) reaches row i
        // while the list is unscrolled.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        // With n of 0, as after the delete, this gives null; callers then use the call only to
        // wait for the empty list.
        return rv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Counts the records on the server, apart from whatever filters the list is showing.
     */
    private static int stored() throws Exception {
        return api("GET", "/stbm", null).getJSONArray("data").length();
    }

    /** Picks a date in the latest DatePickerDialog and confirms it. */
    static void pickDate(int y, int m, int d) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog takes a zero-based month, so callers pass the calendar month: pickDate(2026,
        // 12, 10) sets 10 December.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returning only after the dialog has closed keeps the caller's next click from reaching a
        // dialog that is still showing.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void adminOpensThePdfOfARecord() throws Exception {
        login("admin@docu.test", "admin123");
        StbmActivity a = Robolectric.buildActivity(StbmActivity.class, fromHome(R.id.stbmButton)).setup().get();
        View first = row(a, 3, 0);
        assertEquals("Waktu: 2026-12-01", text(first, R.id.tvDescription));
        first.findViewById(R.id.btnViewPdf).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // The viewer gets a content URI for stbm_1.pdf in the cache directory, through the
        // com.example.docu_v2.provider authority, and not the server's URL.
        assertEquals("content://com.example.docu_v2.provider/cache/stbm_1.pdf", viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());
        // The cached file must begin with the PDF header, so an error body saved under that name
        // would fail here.
        assertTrue(new String(Files.readAllBytes(new File(a.getCacheDir(), "stbm_1.pdf").toPath())).startsWith("%PDF"));

        // a record gone from the server gives the error toast
        api("DELETE", "/stbm/3", null);
        // Row 3 is still on screen after the server-side delete, so this tap asks for a PDF the
        // server no longer has, and the HTTP 404 shows up in the toast.
        row(a, 3, 2).findViewById(R.id.btnViewPdf).performClick();
        waitFor(() -> "Gagal membuka PDF: HTTP error: 404".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchFiltersAndAdminDelete() throws Exception {
        login("admin@docu.test", "admin123");
        StbmActivity a = Robolectric.buildActivity(StbmActivity.class).setup().get();
        Spinner lokasi = a.findViewById(R.id.spFilterLokasi);
        // The spinner's first entry is "Semua Lokasi" and three more follow it, so the location
        // load has to land before rows are counted.
        waitFor(() -> lokasi.getAdapter() != null && lokasi.getAdapter().getCount() == 4);
        assertEquals("Semua Lokasi", lokasi.getItemAtPosition(0));
        row(a, 3, 0);
        settle(); // the first load and the spinner's own load both land before searching

        EditText search = a.findViewById(R.id.searchUser);
        search.setText("ADMIN");
        // Pressing Enter starts the search just as the IME search action does further down; the
        // capitals in "ADMIN" still leave two rows.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        row(a, 2, 0);
        search.setText("apd");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "apd" leaves one row, whose creator line names Budi Santoso.
        assertEquals("Nama Pembuat: Budi Santoso", text(row(a, 1, 0), R.id.tvName));

        search.setText("");
        // The search is cleared first so that only the location filter applies; position 1 is the
        // first entry after "Semua Lokasi" and leaves two rows.
        lokasi.setSelection(1);
        row(a, 2, 0);
        a.findViewById(R.id.etFilterTanggal).performClick();
        // The date filter narrows that location's two rows down to the one meeting on 2026-12-10.
        pickDate(2026, 12, 10);
        View only = row(a, 1, 0);
        assertEquals("Jalan licin saat hujan", text(only, R.id.tvTopic));
        only.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the list to empty after the confirmed delete, so the checks that follow see
        // the reloaded state.
        row(a, 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoData).getVisibility());
        // Three seeded records minus the deleted one leaves two on the server.
        assertEquals(2, stored());

        // an operator gets only their own location and no delete button
        login("budi@docu.test", "budi123");
        StbmActivity b = Robolectric.buildActivity(StbmActivity.class).setup().get();
        settle(); // the first, unfiltered load and the spinner's load may land in either order
        ((EditText) b.findViewById(R.id.searchUser)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        only = row(b, 1, 0);
        // The spinner holds a single entry, so the operator has no other location to pick.
        assertEquals(1, ((Spinner) b.findViewById(R.id.spFilterLokasi)).getAdapter().getCount());
        assertEquals("Penggunaan APD", text(only, R.id.tvTopic));
        // The delete button is hidden for the operator, whereas the admin's rows above showed it.
        assertEquals(View.GONE, only.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void addFromTheListNeedsATopic() throws Exception {
        login("admin@docu.test", "admin123");
        StbmActivity list = Robolectric.buildActivity(StbmActivity.class, fromHome(R.id.stbmButton)).setup().get();
        row(list, 3, 0);
        list.findViewById(R.id.addStbm).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddEditStmbActivity add = Robolectric.buildActivity(AddEditStmbActivity.class, request).setup().get();
        // Saving with an empty topic shows a toast and stays on the form.
        add.findViewById(R.id.btnSave).performClick();
        assertEquals("Topik wajib diisi", ShadowToast.getTextOfLatestToast());
        settle();
        // After settle the server still holds three records, so the refused save sent nothing.
        assertEquals(3, stored());

        set(add, R.id.etTopic, "Tanggap darurat");
        add.findViewById(R.id.etDate).performClick();
        pickDate(2026, 12, 15);
        set(add, R.id.etParticipant1, "Sari");
        set(add, R.id.etParticipant3, "Tono");
        add.findViewById(R.id.btnSave).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new record is id 4, with the picked date, location 1 and only the two filled
        // participant fields in field order; the empty second field adds no name.
        assertEquals("{\"id\":4,\"topic\":\"Tanggap darurat\",\"date\":\"2026-12-15\",\"location_id\":1,"
                + "\"participants\":[{\"name\":\"Sari\"},{\"name\":\"Tono\"}]}",
                api("GET", "/stbm/4", null).getJSONObject("data").toString());
        // the list reloads with the new record
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        // Passing RESULT_OK back to the list makes it reload, which brings a fourth row.
        row(list, 4, 0);
    }

    @Test
    public void editShowsTheRecordSavesAndTheListReloads() throws Exception {
        // the admin (Site Alpha) edits a meeting of Site Beta; the meeting keeps its site
        login("admin@docu.test", "admin123");
        StbmActivity list = Robolectric.buildActivity(StbmActivity.class).setup().get();
        row(list, 3, 1).findViewById(R.id.btnEdit).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddEditStmbActivity edit = Robolectric.buildActivity(AddEditStmbActivity.class, request).setup().get();
        View form = edit.getWindow().getDecorView();
        // The form is filled after its record loads, so the test waits for the first participant
        // before it edits anything, or the save would overwrite the fields with blanks.
        waitFor(() -> text(form, R.id.etParticipant1).equals("Joko"));
        assertEquals("Penggunaan APD", text(form, R.id.etTopic));
        assertEquals("2026-12-05", text(form, R.id.etDate));
        set(edit, R.id.etTopic, "APD lengkap");
        set(edit, R.id.etParticipant1, "");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Clearing the only participant leaves an empty list, and location_id stays 2 even though
        // the editing admin belongs to Site Alpha.
        assertEquals("{\"id\":2,\"topic\":\"APD lengkap\",\"date\":\"2026-12-05\",\"location_id\":2,\"participants\":[]}",
                api("GET", "/stbm/2", null).getJSONObject("data").toString());
        // An edit changes the record in place, so the count stays three.
        assertEquals(3, stored());

        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        // row() runs inside the poll, so the list is laid out again until the reloaded second row
        // shows the new topic.
        waitFor(() -> text(row(list, 3, 1), R.id.tvTopic).equals("APD lengkap"));
        assertEquals("Lokasi: Site Beta", text(row(list, 3, 1), R.id.tvLocation));
    }
}
