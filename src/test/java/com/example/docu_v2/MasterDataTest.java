/*
 * Checks the two read-only master lists, units and checklist forms, opened from the home screen as
 * the operator account. openFromHome logs in, presses the given home button, asserts that the
 * started Intent targets the expected activity class and builds that activity from it; row, text
 * and search come from ApprovalTest. Each test waits for the full list, then searches and reads
 * the single matching row.
 */
package com.example.docu_v2;

import static com.example.docu_v2.ApprovalTest.row;
import static com.example.docu_v2.ApprovalTest.search;
import static com.example.docu_v2.ApprovalTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDataTest extends AppTestBase {

    /**
     * Generic over the activity class, so each test gets its own screen type back without a cast.
     */
    private <T extends Activity> T openFromHome(int button, Class<T> screen) throws Exception {
        login("budi@docu.test", "budi123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void unitsListTheServersRowsWithSearch() throws Exception {
        MasterUnitActivity a = openFromHome(R.id.btnUnit, MasterUnitActivity.class);
        RecyclerView rv = a.findViewById(R.id.rvUnits);
        // Four units are expected before searching.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        search(a.findViewById(R.id.searchUnit), "DT-01");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Unit Code: DT-01", text(row(rv, 0), R.id.tvCode));
        assertEquals("Serial Number Chassis: SNC-003", text(row(rv, 0), R.id.tvNumberChassis));
        // hours_meter is JSON null
        assertEquals("Hour Meter: -", text(row(rv, 0), R.id.tvHourMeter));
    }

    @Test
    public void formsListTheServersRowsWithSearch() throws Exception {
        MasterChecklistActivity a = openFromHome(R.id.btnCheckList, MasterChecklistActivity.class);
        RecyclerView rv = a.findViewById(R.id.rvChecklist);
        // Three forms, the same three that ChecklistTest lists on the checklist tab.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);

        search(a.findViewById(R.id.searchChecklist), "Crane");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Checklist Crane", text(row(rv, 0), R.id.tvTitle));
        // A form with no unit shows a placeholder note in tvNote.
        assertEquals("Belum ada unit", text(row(rv, 0), R.id.tvNote));
        assertEquals("Crane", text(row(rv, 0), R.id.tvTypeunit));
    }
}
