/*
 * Checks the history list that HistoryFragment shows inside MainActivity: rows ordered newest
 * first, the PDF viewer Intent, search, and delete rights by role. openHistory reaches the
 * fragment through the home screen's history button and returns only once rows exist, using
 * ChecklistTest's view-walking helpers. The Config qualifier gives a screen tall enough to lay out
 * every row, because views only finds rows that are attached.
 */
package com.example.docu_v2;

import static com.example.docu_v2.ChecklistTest.frame;
import static com.example.docu_v2.ChecklistTest.texts;
import static com.example.docu_v2.ChecklistTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.example.docu_v2.util.Url;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

// tall enough for every row
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    @Test
    public void historyListsNewestFirstOpensThePdfAndSearches() throws Exception {
        login("admin@docu.test", "admin123");
        MainActivity main = openHistory();
        View list = main.findViewById(R.id.rvHistory);
        assertEquals(List.of("DR-20261202-001", "DR-20261201-001"), texts(list, R.id.tvHeader));
        // On the newest row tvJam carries the damaged-item count, not a time.
        assertEquals("Rusak: 1", texts(list, R.id.tvJam).get(0));

        views(list, R.id.btnLihat).get(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer Intent holds the report URL for record id 2, the newest row, with an explicit
        // PDF type.
        assertEquals(Url.HistoryPdfUrl + "2", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        // the viewer fetches the report without the app's token
        HttpURLConnection report = (HttpURLConnection) new URL(viewer.getDataString()).openConnection();
        assertEquals(200, report.getResponseCode());
        // PDFBox parses the downloaded bytes; try-with-resources closes the document.
        try (PDDocument pdf = Loader.loadPDF(report.getInputStream().readAllBytes())) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Daily Checklist Report DR-20261202-001"));
        }

        EditText search = main.findViewById(R.id.searchHistory);
        search.setText("EX-01");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching a unit code narrows the list to the one older record.
        waitFor(() -> texts(list, R.id.tvHeader).equals(List.of("DR-20261201-001")));
    }

    @Test
    public void adminDeletesAfterAskingOperatorSeesNoDelete() throws Exception {
        login("admin@docu.test", "admin123");
        View list = openHistory().findViewById(R.id.rvHistory);
        // Deletes the newest row; only the dialog's positive button sends the delete.
        views(list, R.id.btnHapus).get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(list, R.id.tvHeader).equals(List.of("DR-20261201-001")));
        // The server keeps exactly one record after the delete.
        assertEquals(1, api("GET", "/history", null).getJSONArray("data").length());

        // Logging in as the operator replaces the session before a new MainActivity is built, and
        // on its rows btnHapus is hidden.
        login("budi@docu.test", "budi123");
        View operatorList = openHistory().findViewById(R.id.rvHistory);
        assertEquals(View.GONE, views(operatorList, R.id.btnHapus).get(0).getVisibility());
    }

    /** Opens history from the home button and waits for its rows. */
    private static MainActivity openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> frame(main) instanceof HomeFragment);
        main.findViewById(R.id.historyMain).performClick();
        // Waits for both HistoryFragment in the frame and at least one row header, so callers can
        // read rows at once.
        waitFor(() -> frame(main) instanceof HistoryFragment
                && !views(main.findViewById(R.id.rvHistory), R.id.tvHeader).isEmpty());
        return main;
    }
}
