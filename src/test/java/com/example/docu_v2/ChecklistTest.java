/*
 * Fills in and submits a daily checklist through the real screens, then confirms the answers on
 * the server and the done state on the home tab and on a reopened form. The first test moves from
 * Intent to Intent: MainActivity's checklist tab lists the forms, a form button starts
 * ChecklistActivity, and after the confirmed submit the form starts MainActivity again, whose
 * HomeFragment shows the result. The saved Intent is then reused to reopen the same form. The
 * static helpers views, texts, frame and text walk view trees and read the main frame, and
 * HistoryTest imports the first three.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest extends AppTestBase {

    @Test
    public void checklistIsAnsweredSubmittedAndThenShownDone() throws Exception {
        login("admin@docu.test", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is switched only once HomeFragment holds the frame, so the start-up fragment
        // cannot replace the chosen tab afterwards.
        waitFor(() -> frame(main) instanceof HomeFragment);
        ((BottomNavigationView) main.findViewById(R.id.navigationBottom)).setSelectedItemId(R.id.nav_checklist);
        View content = main.findViewById(android.R.id.content);
        // Three form buttons, matching the three forms named in the next assertion.
        waitFor(() -> views(content, R.id.btnFormChecklist).size() == 3);
        assertEquals(List.of("Checklist Excavator", "Checklist Dump Truck", "Checklist Crane"), texts(content, R.id.btnFormChecklist));
        views(content, R.id.btnFormChecklist).get(0).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        ChecklistActivity form = open(intent);
        assertEquals("Checklist Excavator", text(form, R.id.tvInspector));
        View sections = form.findViewById(R.id.recyclerSections);
        assertEquals(List.of("Mesin", "Keselamatan"), texts(sections, R.id.sectionTitle));

        // Oli mesin: Baik, Air radiator: Rusak with a note, Alarm mundur: Baik
        for (int i = 0; i < 3; i++) ((ViewGroup) views(sections, R.id.radioGroup).get(i)).getChildAt(i == 1 ? 1 : 0).performClick();
        ((EditText) views(sections, R.id.editCatatan).get(1)).setText("Bocor halus");
        form.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the Intent in place, so the next line can still take it with get.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        waitFor(() -> frame(home) instanceof HomeFragment);
        assertEquals("Checklist hari ini: Sudah", text(home, R.id.checkListMain));
        // Unit 1 and shift 1 select the submitted form's detail; questions index 1 is the second
        // question.
        JSONObject radiator = api("GET", "/checklist/1/detail?unit=1&shift=1", null)
                .getJSONArray("data").getJSONObject(0).getJSONArray("questions").getJSONObject(1);
        // Joins status and note into one string so a single assertion checks both.
        assertEquals("2 Bocor halus", radiator.getInt("status_id") + " " + radiator.getString("note"));

        // the same form, unit and shift again today: done, no submit
        ChecklistActivity again = Robolectric.buildActivity(ChecklistActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.textChecklistDone).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void unansweredQuestionBlocksSubmitAndFormWithoutUnitSaysSo() throws Exception {
        login("admin@docu.test", "admin123");
        // Only the first of three questions gets an answer, so the submit check fails before any
        // dialog is built.
        ChecklistActivity form = open(intent(1, "Checklist Excavator"));
        ((ViewGroup) views(form.findViewById(R.id.recyclerSections), R.id.radioGroup).get(0)).getChildAt(0).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Harap isi semua pertanyaan sebelum submit.", ShadowToast.getTextOfLatestToast());
        // No dialog at all means the confirmation step was never reached.
        assertNull(ShadowDialog.getLatestDialog());

        // Built without open, because form 3 has no units and so no questions to wait for; it
        // shows that message in textChecklistDone and hides submit.
        ChecklistActivity crane = Robolectric.buildActivity(ChecklistActivity.class, intent(3, "Checklist Crane")).setup().get();
        waitFor(() -> text(crane, R.id.textChecklistDone).equals("Tidak Ada Unit Di Form Ini"));
        assertEquals(View.VISIBLE, crane.findViewById(R.id.textChecklistDone).getVisibility());
        assertEquals(View.GONE, crane.findViewById(R.id.btnSubmit).getVisibility());
    }

    /** Starts the form screen and waits until its three questions are shown. */
    private static ChecklistActivity open(Intent intent) {
        ChecklistActivity form = Robolectric.buildActivity(ChecklistActivity.class, intent).setup().get();
        waitFor(() -> views(form.findViewById(R.id.recyclerSections), R.id.radioGroup).size() == 3);
        return form;
    }

    private static Intent intent(int id, String name) {
        // Carries the same extras as the list button, checklist_id and checklist_name, so the form
        // opens without going through MainActivity.
        return new Intent(RuntimeEnvironment.getApplication(), ChecklistActivity.class)
                .putExtra("checklist_id", id).putExtra("checklist_name", name);
    }

    /** Every view with this id under root, in layout order. */
    static List<View> views(View root, int id) {
        // Depth-first and pre-order: the root is tested before its children, so matches come back
        // in layout order, including views inside attached RecyclerView rows; rows that are not
        // laid out are not found.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** Texts of the TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    static Fragment frame(MainActivity main) {
        // Returns null until a fragment is placed in mainframe, which the callers' instanceof
        // checks treat as false.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
