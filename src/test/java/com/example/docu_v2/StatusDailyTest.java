/*
 * Runs the daily-status screen under Robolectric as the admin. One test stores a checklist for
 * today, opens the screen through the home tab's button and checks the grid's shift headers, unit
 * codes, status texts, colors and header span. The other starts the screen directly, switches to
 * the second location tab and picks a date that has a seeded check. After each action the tests
 * poll with waitFor until the grid shows what they expect.
 */
package com.example.docu_v2;

import static com.example.docu_v2.ChecklistTest.frame;
import static com.example.docu_v2.ChecklistTest.text;
import static com.example.docu_v2.ChecklistTest.texts;
import static com.example.docu_v2.ChecklistTest.views;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

// tall enough for the whole grid
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class StatusDailyTest extends AppTestBase {

    @Test
    public void gridShowsEachShiftsUnitsWithTodaysChecklistCompleted() throws Exception {
        login("admin@docu.test", "admin123");
        // Stores a checklist for form 1, unit 1 and shift 2 dated today, so the test expects
        // exactly one Completed cell: the third, which is shift 2's EX-01.
        api("POST", "/dailies", "{\"form_id\":1,\"unit_id\":1,\"shift_id\":2,\"details\":[{\"form_item_id\":1,\"status_id\":1}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> frame(main) instanceof HomeFragment);
        main.findViewById(R.id.statusDaily).performClick();
        // Building the activity from the intent that the home button's click recorded tests the
        // way that button starts the screen.
        StatusDailyActivity status = Robolectric.buildActivity(StatusDailyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View grid = status.findViewById(R.id.recyclerUnitStatus);
        waitFor(() -> texts(grid, R.id.txtUnitCode).size() == 4);

        // Cells are read in grid order, shift 1's two units and then shift 2's, which is why the
        // unit codes repeat.
        assertEquals(List.of("Shift 1", "Shift 2"), texts(grid, R.id.textShift));
        assertEquals(List.of("EX-01", "DT-01", "EX-01", "DT-01"), texts(grid, R.id.txtUnitCode));
        assertEquals(List.of("Belum Checklist", "Belum Checklist", "Completed", "Belum Checklist"),
                texts(grid, R.id.txtStatusChecklist));
        // Index 0 is a pending cell and index 2 the completed one; each color is read from the
        // unit image's ColorDrawable background.
        assertEquals(0xFFF44336, ((ColorDrawable) views(grid, R.id.imgUnit).get(0).getBackground()).getColor());
        assertEquals(0xFF4CAF50, ((ColorDrawable) views(grid, R.id.imgUnit).get(2).getBackground()).getColor());
        // Index 1 is shift 2's header, so the span is checked on a header that comes after a row
        // of units.
        assertEquals(3, ((GridLayoutManager.LayoutParams) views(grid, R.id.textShift).get(1).getLayoutParams()).getSpanSize());
    }

    @Test
    public void tabLoadsItsLocationAndPickedDateReloadsIt() throws Exception {
        login("admin@docu.test", "admin123");
        StatusDailyActivity status = Robolectric.buildActivity(StatusDailyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusDailyActivity.class)).setup().get();
        View grid = status.findViewById(R.id.recyclerUnitStatus);
        waitFor(() -> texts(grid, R.id.txtUnitCode).contains("EX-01"));

        ViewGroup tabs = status.findViewById(R.id.siteContainer);
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        waitFor(() -> texts(grid, R.id.txtUnitCode).equals(List.of("EX-02", "DT-02", "EX-02", "DT-02")));

        // seed: DT-02 was checked on shift 2 of 2026-12-02
        status.findViewById(R.id.filterTanggal).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 11 here is December and the filter then reads
        // 2026-12-02.
        picker.updateDate(2026, 11, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(grid, R.id.txtStatusChecklist).contains("Completed"));
        assertEquals("2026-12-02", text(status, R.id.filterTanggal));
        // Only the fourth cell, shift 2's DT-02, is Completed, and that pattern holds only if the
        // reload kept the second tab's location and used the picked date.
        assertEquals(List.of("Belum Checklist", "Belum Checklist", "Belum Checklist", "Completed"),
                texts(grid, R.id.txtStatusChecklist));
    }
}
