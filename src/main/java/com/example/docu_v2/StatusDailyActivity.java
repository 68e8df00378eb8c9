/*
 * Shows the daily status of units at each location as a three-column grid grouped by shift, with
 * one tab per location and an optional date filter. onCreate sets up the grid and adapter, then
 * loadLocations fetches the locations. populateLocationTabs builds a TextView tab for each
 * location and selects the first one. Each tab click or date pick calls loadDailyStatus with
 * selectedLocationId and selectedDate. loadUnits flattens the response into a header item per
 * shift, each followed by that shift's unit items, and gives the list to UnitStatusAdapter. Both
 * requests send the session token as a bearer header without a prior token check.
 */
package com.example.docu_v2;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.UnitStatusAdapter;
import com.example.docu_v2.model.ItemUnit;
import com.example.docu_v2.model.UnitStatusModel;
import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDailyActivity extends AppCompatActivity {
    SessionManager sessionManager;
    /**
     * One queue is created in onCreate and shared by the location and daily-status requests.
     */
    RequestQueue queue;
    private ProgressBar progressBar;
    private EditText filterTanggal;
    private LinearLayout siteContainer;
    private RecyclerView recyclerUnitStatus;
    private List<ItemUnit> unitList = new ArrayList<>();
    /**
     * Raw location objects from the last load, in the order their tabs are added.
     */
    private List<JSONObject> locationList = new ArrayList<>();
    /**
     * Stays -1 until a location is selected. The date picker reloads data only when this is set.
     */
    private int selectedLocationId = -1;
    private int selectedTabIndex = 0;
    private UnitStatusAdapter adapter;
    /**
     * An empty string means no date filter. Otherwise it holds the yyyy-MM-dd value built by the
     * date picker.
     */
    private String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_daily);
        HeaderUtil.setupHeader(this);
        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        siteContainer = findViewById(R.id.siteContainer);
        recyclerUnitStatus = findViewById(R.id.recyclerUnitStatus);
        progressBar = findViewById(R.id.progressBar);
        filterTanggal = findViewById(R.id.filterTanggal);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The lookup reads the adapter field when layout runs, after the field has been assigned
        // below. Because headers take all three columns, each shift starts on a new row and its
        // units fill rows of three.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows (view type 0) span the full width
                return (adapter.getItemViewType(position) == ItemUnit.TYPE_SHIFT) ? 3 : 1;
            }
        });

        recyclerUnitStatus.setLayoutManager(gridLayoutManager);
        adapter = new UnitStatusAdapter(this, new ArrayList<>());
        recyclerUnitStatus.setAdapter(adapter);

        filterTanggal.setOnClickListener(v -> showDatePickerDialog());

        loadLocations();
    }

    private void showDatePickerDialog() {
        // The dialog always opens on the current date, not on a previously picked one.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    // DatePicker months are zero-based, so 1 is added. Month and day are
                    // zero-padded; for example, selectedMonth 2 and selectedDay 5 become "03" and
                    // "05".
                    String formattedMonth = (selectedMonth + 1) < 10 ? "0" + (selectedMonth + 1) : String.valueOf(selectedMonth + 1);
                    String formattedDay = selectedDay < 10 ? "0" + selectedDay : String.valueOf(selectedDay);
                    selectedDate = selectedYear + "-" + formattedMonth + "-" + formattedDay;
                    filterTanggal.setText(selectedDate);
                    // Picking a date before any location is selected only stores it, and the next
                    // tab load uses it.
                    if (selectedLocationId != -1) {
                        loadDailyStatus(selectedLocationId, selectedDate);
                    }
                }, year, month, day);

        // The dialog buttons are available only once it is shown, so they are recolored in the
        // show listener.
        datePickerDialog.setOnShowListener(dialog -> {
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        });

        datePickerDialog.show();
    }

    private void loadLocations() {
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                Url.locationUrl, null, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // A missing data array or any other exception shows the parse toast, and
                // populateLocationTabs is not called, so no tabs are rebuilt.
                JSONArray data = response.getJSONArray("data");
                locationList.clear();
                for (int i = 0; i < data.length(); i++) {
                    locationList.add(data.getJSONObject(i));
                }
                populateLocationTabs();
            } catch (Exception e) {
                Toast.makeText(this, "Gagal parsing data lokasi", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Gagal load lokasi", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };
        queue.add(request);
    }

    private void populateLocationTabs() {
        // Old tabs are cleared first so that a repeated load does not append duplicates.
        siteContainer.removeAllViews();
        for (int i = 0; i < locationList.size(); i++) {
            JSONObject loc = locationList.get(i);
            // A location missing name or id is logged and gets no tab.
            try {
                String name = loc.getString("name");
                int locationId = loc.getInt("id");
                TextView tab = new TextView(this);
                tab.setText(name);
                tab.setTextSize(16);
                tab.setPadding(32, 16, 32, 16);
                tab.setTextColor(Color.parseColor("#808080"));
                tab.setTypeface(null, Typeface.NORMAL);

                // The index this tab gets among the tabs (an entry without a tab is skipped), so
                // setActiveTab highlights the tab that was tapped.
                int tabIndex = siteContainer.getChildCount();
                tab.setOnClickListener(v -> {
                    selectedTabIndex = tabIndex;
                    selectedLocationId = locationId;
                    setActiveTab(tabIndex);
                    // The reload uses the stored selectedDate, so a picked date stays in effect
                    // across tab switches.
                    loadDailyStatus(locationId, selectedDate);
                });

                siteContainer.addView(tab);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The first location is selected automatically so data appears without a tap. If no date
        // has been picked yet, selectedDate is empty and this load has no date filter.
        if (!locationList.isEmpty()) {
            try {
                selectedLocationId = locationList.get(0).getInt("id");
                setActiveTab(0);
                loadDailyStatus(selectedLocationId, selectedDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setActiveTab(int index) {
        for (int i = 0; i < siteContainer.getChildCount(); i++) {
            // The cast holds because populateLocationTabs adds only TextView children to
            // siteContainer.
            TextView tab = (TextView) siteContainer.getChildAt(i);
            if (i == index) {
                tab.setTextColor(Color.parseColor("#ffd369"));
                tab.setTypeface(null, Typeface.BOLD);
                tab.setBackgroundResource(R.drawable.tab_selected_background);
            } else {
                tab.setTextColor(Color.parseColor("#808080"));
                tab.setTypeface(null, Typeface.NORMAL);
                tab.setBackground(null);
            }
        }
    }

    /**
     * The location id is always sent. tanggal is added only when it is non-null and non-empty, and
     * the picker's yyyy-MM-dd form is appended as it is.
     */
    private void loadDailyStatus(int locationId, String tanggal) {
        progressBar.setVisibility(View.VISIBLE);
        String url = Url.statusDailyUrl + "?location_id=" + locationId;
        if (tanggal != null && !tanggal.isEmpty()) {
            url += "&tanggal=" + tanggal;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // Expects data to be an object with a shifts array. Any JSON error here or in
                // loadUnits shows the parse toast, and the grid keeps its previous items.
                JSONObject data = response.getJSONObject("data");
                loadUnits(data);
            } catch (Exception e) {
                Toast.makeText(this, "Gagal parsing data status", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Gagal load status harian", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };
        // A newer tab or date drops the answer still on its way for the one before.
        queue.cancelAll(this);
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Builds a flat list in display order. For example, shift A with two units and shift B with
     * one unit gives header "Shift A", unit, unit, header "Shift B", unit: five items in total,
     * with each header on its own full-width row.
     */
    private void loadUnits(JSONObject site) throws JSONException {
        List<ItemUnit> items = new ArrayList<>();
        JSONArray shifts = site.getJSONArray("shifts");

        for (int s = 0; s < shifts.length(); s++) {
            JSONObject shift = shifts.getJSONObject(s);
            String shiftName = shift.getString("shift_name");
            items.add(new ItemUnit("Shift " + shiftName));

            JSONArray units = shift.getJSONArray("units");
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                items.add(new ItemUnit(new UnitStatusModel(
                        unit.getString("unit_code"),
                        unit.getString("status_checklist"),
                        unit.getString("image"),
                        unit.optString("color", "")
                )));
            }
        }
        // The whole list goes to the adapter in one call. An exception anywhere above leaves the
        // grid as it was, because this line is never reached.
        adapter.updateList(items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
