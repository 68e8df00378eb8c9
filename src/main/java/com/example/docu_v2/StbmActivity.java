/*
 * Lists Stbm records from the server with keyword, location and date filters, and lets the user
 * add, edit or delete them. onCreate wires StbmAdapter to the shared stbmList. After a token check
 * it builds the location spinner and runs the first load. Every search, spinner selection or date
 * pick calls fetchStbmData, which rebuilds the query from the searchUser text, selectedLocationId
 * and selectedTanggal. Adds and edits open AddEditStmbActivity through stbmFormLauncher, which
 * reloads the list when the form returns RESULT_OK. Deletes are confirmed in a dialog, pass through
 * the token check, and are followed by a reload.
 */
package com.example.docu_v2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.StbmAdapter;
import com.example.docu_v2.model.StbmModel;
import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StbmActivity extends BaseActivity {

    private RecyclerView rvStbm;
    private FrameLayout loadingOverlay;
    private ProgressBar progressBar;
    private TextView tvNoData;
    private Button add;
    private Spinner spLokasi;
    private EditText searchUser, etTanggal;

    private StbmAdapter adapter;
    private List<StbmModel> stbmList;
    private SessionManager sessionManager;
    private RequestQueue queue;

    /**
     * 0 means all locations. It matches the leading "Semua Lokasi" spinner entry and leaves
     * location_id out of the query.
     */
    private int selectedLocationId = 0;
    /**
     * An empty string means no date filter. Otherwise it holds the yyyy-MM-dd value set by the
     * picker.
     */
    private String selectedTanggal = "";
    /**
     * Parallel lists: spinner position i shows lokasiNama at i and selects lokasiId at i, so
     * entries must always be added to both lists together.
     */
    private final List<String> lokasiNama = new ArrayList<>();
    private final List<Integer> lokasiId = new ArrayList<>();

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires. Only a RESULT_OK return triggers a refresh.
     */
    private final ActivityResultLauncher<Intent> stbmFormLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
                if (r.getResultCode() == RESULT_OK) {
                    fetchStbmData();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stbm);
        HeaderUtil.setupHeader(this);
        rvStbm = findViewById(R.id.rvStbm);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        progressBar = findViewById(R.id.progressBar);
        tvNoData = findViewById(R.id.tvNoData);
        searchUser = findViewById(R.id.searchUser);
        add = findViewById(R.id.addStbm);
        spLokasi = findViewById(R.id.spFilterLokasi);
        etTanggal = findViewById(R.id.etFilterTanggal);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);
        stbmList = new ArrayList<>();
        adapter = new StbmAdapter(this, stbmList, new StbmAdapter.OnItemActionListener() {
            @Override
            public void onEditClick(StbmModel item) {
                Intent intent = new Intent(StbmActivity.this, AddEditStmbActivity.class);
                // The edit form receives the record id as the "stbm_id" extra.
                intent.putExtra("stbm_id", item.getId());
                stbmFormLauncher.launch(intent);
            }

            @Override
            public void onDeleteClick(StbmModel item) {
                new AlertDialog.Builder(StbmActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Hapus TBM ini?")
                        .setPositiveButton("Ya", (d, w) ->
                                sessionManager.checkTokenValidity(() -> deleteStbm(item.getId())))
                        .setNegativeButton("Tidak", null)
                        .show();
            }
        });

        rvStbm.setLayoutManager(new LinearLayoutManager(this));
        rvStbm.setAdapter(adapter);
        // Spinner setup and the first load both wait for the token check to call back.
        sessionManager.checkTokenValidity(() -> {
            setupLokasiSpinner();
            fetchStbmData();
        });

        searchUser.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // fetchStbmData reads the search box itself, so nothing is passed here.
                fetchStbmData();
                return true;
            }
            return false;
        });

        etTanggal.setOnClickListener(v -> showDatePicker());

        add.setOnClickListener(v -> {
            stbmFormLauncher.launch(new Intent(StbmActivity.this, AddEditStmbActivity.class));
        });
    }

    private void setupLokasiSpinner() {
        lokasiNama.clear();
        lokasiId.clear();

        // A user limited to one site gets a single-entry spinner holding their own location and
        // id, and no location request is made.
        if (!sessionManager.getIsAllSite()) {
            lokasiNama.add(sessionManager.getLocation());
            lokasiId.add(sessionManager.getLocationId());
            bindSpinner();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                Url.locationUrl,
                null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // An all-site user gets a leading 0 entry meaning no location filter,
                        // followed by the server's locations. For example, locations 7 and 9 give
                        // ids [0, 7, 9].
                        lokasiNama.add("Semua Lokasi");
                        lokasiId.add(0);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            lokasiId.add(obj.getInt("id"));
                            lokasiNama.add(obj.getString("name"));
                        }
                        // On a parse error this line is skipped, so the spinner stays without an
                        // adapter.
                        bindSpinner();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Gagal load lokasi", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + sessionManager.getToken());
                return h;
            }
        };

        queue.add(request);
    }

    private void bindSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, lokasiNama);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLokasi.setAdapter(adapter);
        spLokasi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // The selected position maps to the id at the same index in lokasiId, and the list
                // reloads with that filter.
                selectedLocationId = lokasiId.get(pos);
                fetchStbmData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> p) {
            }
        });
    }

    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    // The fresh Calendar keeps the current time of day, but only the date part is
                    // formatted.
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    // The pattern gives a four-digit year and a zero-padded month and day, the
                    // same form the tanggal parameter receives.
                    selectedTanggal = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            .format(c.getTime());
                    etTanggal.setText(selectedTanggal);
                    fetchStbmData();
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setOnShowListener(dialog -> {
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.main));
        });

        datePickerDialog.show();
    }

    private void fetchStbmData() {
        showLoading(true);
        tvNoData.setVisibility(View.GONE);
        // The keyword is sent even when it is empty, which produces "search=" with no value.
        String keyword = searchUser.getText().toString().trim();

        StringBuilder url = new StringBuilder(Url.StbmUrl);
        // Uri.encode escapes spaces and reserved characters; for example, "a&b" becomes a%26b, so
        // the keyword stays a single parameter.
        url.append("?search=").append(Uri.encode(keyword));
        // With an empty keyword, location 7 and a picked date, the URL ends in
        // ?search=&location_id=7&tanggal= followed by that date.
        if (selectedLocationId != 0) {
            url.append("&location_id=").append(selectedLocationId);
        }
        if (!selectedTanggal.isEmpty()) {
            url.append("&tanggal=").append(selectedTanggal);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
                response -> {
                    showLoading(false);
                    try {
                        // A missing data array or an item missing any of the five fields jumps to
                        // the catch, which shows the no-data message.
                        JSONArray data = response.getJSONArray("data");
                        stbmList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            stbmList.add(new StbmModel(
                                    o.getInt("id"),
                                    o.getString("name"),
                                    o.getString("topic"),
                                    o.getString("date"),
                                    o.getString("location")
                            ));
                        }
                        adapter.notifyDataSetChanged();
                        // The empty message is set from the refilled list, after the adapter has
                        // been notified.
                        tvNoData.setVisibility(stbmList.isEmpty() ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // A network or server error hides the loading views and shows only the no-data
                    // message, with no toast.
                    showLoading(false);
                    tvNoData.setVisibility(View.VISIBLE);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + sessionManager.getToken());
                return h;
            }
        };

        queue.add(request);
    }

    private void deleteStbm(int id) {
        showLoading(true);
        // The response body of the DELETE is ignored. A success reloads the whole list so it
        // matches the server, and an error hides the loading views and says so.
        StringRequest req = new StringRequest(
                Request.Method.DELETE,
                Url.StbmUrl + "/" + id,
                r -> {
                    showLoading(false);
                    fetchStbmData();
                },
                e -> {
                    showLoading(false);
                    Toast.makeText(this, "Gagal hapus TBM", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + sessionManager.getToken());
                return h;
            }
        };
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * The overlay and the progress bar are always shown and hidden together.
     */
    private void showLoading(boolean show) {
        loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
