/*
 * Runs a daily checklist screen: it loads the shift and unit choices from the server, then fetches
 * the question list for the chosen pair and either shows it as a form or reports that it is
 * already filled in. Both lookups start together inside the session token check, and two flags
 * make the loading overlay disappear only after both have finished. Once both spinners have a
 * selection, each later change reloads the checklist. The sections list is shared with the
 * adapter, and submit reads the answers from it, posts them as one report, records the day and
 * returns to the main screen.
 */
package com.example.docu_v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.SectionAdapter;
import com.example.docu_v2.model.QuestionModel;
import com.example.docu_v2.model.SectionModel;
import com.example.docu_v2.model.StatusModel;
import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistActivity extends BaseActivity {

    /**
     * Read once when the class initialises, so every request in this screen uses the same base
     * address.
     */
    private static final String BASE_URL = Url.mainUrl;

    private RecyclerView recyclerSections;
    private Spinner spinnerShift, spinnerUnit;
    private TextView textChecklistDone, tvInspector;
    private Button btnSubmit;
    /**
     * Free-text remark that is sent as the report's "comment" field; it is hidden whenever the
     * form itself is hidden.
     */
    private EditText comment;
    private FrameLayout loadingOverlay;
    private ProgressBar progressBar;

    private RequestQueue requestQueue;
    private SectionAdapter sectionAdapter;
    private SessionManager sessionManager;

    /**
     * SectionAdapter is given this same list object, so it is refilled in place with clear/addAll
     * and never reassigned; a new list would leave the adapter showing stale data.
     */
    private final List<SectionModel> sections = new ArrayList<>();
    /**
     * shiftIds and shiftNames are filled in the same order, so a spinner position indexes both;
     * unitIds, unitNames and locationUnitIds follow the same rule for units.
     */
    private final List<Integer> shiftIds = new ArrayList<>();
    private final List<Integer> unitIds = new ArrayList<>();
    private final List<Integer> locationUnitIds = new ArrayList<>();
    private final List<String> shiftNames = new ArrayList<>();
    private final List<String> unitNames = new ArrayList<>();

    /**
     * -1 means "not chosen yet"; loadChecklistData refuses to run while the shift or unit id is
     * still -1.
     */
    private int selectedShiftId = -1;
    private int selectedUnitId = -1;
    private int selectedLocationUnitId = -1;
    private int checklistId;

    /**
     * Each flag is set when its request finishes, whether it succeeds or fails; whichever request
     * finishes second hides the overlay.
     */
    private boolean isShiftLoaded = false;
    private boolean isUnitLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);

        HeaderUtil.setupHeader(this);

        recyclerSections = findViewById(R.id.recyclerSections);
        spinnerShift = findViewById(R.id.spinnerShift);
        spinnerUnit = findViewById(R.id.spinnerVehicle);
        textChecklistDone = findViewById(R.id.textChecklistDone);
        btnSubmit = findViewById(R.id.btnSubmit);
        comment = findViewById(R.id.Comment);
        tvInspector = findViewById(R.id.tvInspector);

        tvInspector.setText(getIntent().getStringExtra("checklist_name"));

        recyclerSections.setLayoutManager(new LinearLayoutManager(this));
        sectionAdapter = new SectionAdapter(this, sections);
        recyclerSections.setAdapter(sectionAdapter);

        sessionManager = new SessionManager(this);
        requestQueue = Volley.newRequestQueue(this);

        // Falls back to -1 when the launching intent carries no "checklist_id"; the value is used
        // in the unit and detail URLs and in the submitted form_id.
        checklistId = getIntent().getIntExtra("checklist_id", -1);

        addLoadingOverlay();

        // The overlay and both fetches run only inside the callback handed to checkTokenValidity,
        // so the requests start after the session check rather than directly in onCreate.
        sessionManager.checkTokenValidity(() -> {
            showLoading(true);
            fetchShifts();
            fetchUnits();
        });

        // Submission goes through three steps: every question must have a status, the user
        // confirms in a dialog, and only then is the token checked again before submitDailyReport
        // builds and sends the request.
        btnSubmit.setOnClickListener(v -> {
            if (!isAllQuestionsAnswered()) {
                Toast.makeText(ChecklistActivity.this,
                        "Harap isi semua pertanyaan sebelum submit.",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Konfirmasi")
                    .setMessage("Apakah Anda yakin ingin mengirim checklist ini?")
                    .setPositiveButton("Ya", (dialog1, which) ->
                            sessionManager.checkTokenValidity(this::submitDailyReport))
                    .setNegativeButton("Tidak", (dialog12, which) -> dialog12.dismiss())
                    .create();

            // Dialog buttons only exist once the dialog is shown, so their colours are applied in
            // the show listener instead of right after create().
            dialog.setOnShowListener(d -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.main));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            });

            dialog.show();
        });

        spinnerShift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sessionManager.checkTokenValidity(() -> {
                    // Setting an adapter makes the spinner report its first item, so this runs
                    // once automatically after the shift list loads. If the unit has not been
                    // chosen yet, loadChecklistData just returns.
                    selectedShiftId = shiftIds.get(position);
                    loadChecklistData();
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sessionManager.checkTokenValidity(() -> {
                    selectedUnitId = unitIds.get(position);
                    // Unit and location ids are taken from the same position because fetchUnits
                    // appends them as pairs from the same JSON object.
                    selectedLocationUnitId = locationUnitIds.get(position);
                    loadChecklistData();
                });
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

    }

    /**
     * The overlay is added to the activity's content frame after the layout, so it sits on top of
     * everything. Being clickable and focusable, it takes touches meant for the views below while
     * it is visible.
     */
    private void addLoadingOverlay() {
        loadingOverlay = new FrameLayout(this);
        loadingOverlay.setBackgroundColor(Color.parseColor("#80000000"));
        loadingOverlay.setClickable(true);
        loadingOverlay.setFocusable(true);
        loadingOverlay.setVisibility(View.GONE);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);

        loadingOverlay.addView(progressBar);
        FrameLayout rootView = findViewById(android.R.id.content);
        rootView.addView(loadingOverlay);
    }

    private void showLoading(boolean show) {
        // Guarded because the overlay is created in onCreate; a call made before addLoadingOverlay
        // would otherwise fail on a null view.
        if (loadingOverlay != null) loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A status id of -1 marks an unanswered question. With no sections this returns true, and
     * submitDailyReport's own empty check then stops the submit.
     */
    private boolean isAllQuestionsAnswered() {
        for (SectionModel section : sections) {
            for (QuestionModel question : section.getQuestions()) {
                if (question.getSelectedStatusId() == -1) return false;
            }
        }
        return true;
    }

    private void fetchShifts() {
        String url = BASE_URL + "/shifts";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        shiftIds.clear();
                        shiftNames.clear();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            shiftIds.add(obj.getInt("id"));
                            // The display text is prefixed, e.g. a name "Pagi" is shown as "Shift
                            // Pagi", while the id list keeps the raw numeric ids.
                            shiftNames.add("Shift " + obj.getString("name"));
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                this, android.R.layout.simple_spinner_dropdown_item, shiftNames);
                        spinnerShift.setAdapter(adapter);

                    } catch (JSONException e) {
                        Toast.makeText(this, "Gagal parsing shift", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs after success and after a parse failure alike. Example: if units
                        // arrive first, isUnitLoaded is true but isShiftLoaded is false, so the
                        // overlay stays up; when shifts then arrive, this branch sees isUnitLoaded
                        // and hides it.
                        isShiftLoaded = true;
                        if (isUnitLoaded) {
                            showLoading(false);
                        }
                    }

                }, error -> {
            Toast.makeText(this, "Gagal memuat shift", Toast.LENGTH_SHORT).show();
            // A network failure also counts as "loaded", so a failed request cannot keep the
            // overlay up forever.
            isShiftLoaded = true;
            if (isUnitLoaded) {
                showLoading(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the request, not when the request object is
                // created.
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        requestQueue.add(request);
    }

    private void fetchUnits() {
        // Units are listed per checklist, so the path carries the checklist id from the intent.
        String url = BASE_URL + "/unit/" + checklistId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        unitIds.clear();
                        unitNames.clear();
                        locationUnitIds.clear();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            unitIds.add(obj.getInt("id"));
                            unitNames.add(obj.getString("unit_code"));
                            locationUnitIds.add(obj.getInt("location_id"));
                        }
                        // With no units, the unit spinner never gets an adapter, so no unit
                        // selection arrives and loadChecklistData never runs; the form controls
                        // are hidden and a message is shown instead.
                        if (unitIds.isEmpty()) {
                            // Sembunyikan checklist form
                            recyclerSections.setVisibility(View.GONE);
                            textChecklistDone.setText("Tidak Ada Unit Di Form Ini");
                            textChecklistDone.setTextColor(Color.BLACK);
                            textChecklistDone.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.GONE);
                            comment.setVisibility(View.GONE);
                        } else {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                    this, android.R.layout.simple_spinner_dropdown_item, unitNames);
                            spinnerUnit.setAdapter(adapter);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(this, "Gagal parsing unit", Toast.LENGTH_SHORT).show();
                    } finally {
                        isUnitLoaded = true;
                        if (isShiftLoaded) {
                            showLoading(false);
                        }
                    }

                }, error -> {
            Toast.makeText(this, "Gagal memuat unit", Toast.LENGTH_SHORT).show();
            isUnitLoaded = true;
            if (isShiftLoaded) {
                showLoading(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        requestQueue.add(request);
    }

    private void loadChecklistData() {

        // Until both spinners have reported, one id is still -1. Example: shifts load first and
        // set selectedShiftId, but selectedUnitId is -1, so nothing is fetched until the unit
        // spinner reports.
        if (selectedShiftId == -1 || selectedUnitId == -1) return;

        showLoading(true);

        // Sembunyikan dulu semua komponen sebelum data diterima
        recyclerSections.setVisibility(View.GONE);
        textChecklistDone.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);

        // Unit and shift go as query parameters, so each pair gets its own answers for the same
        // checklist.
        String url = BASE_URL + "/checklist/" + checklistId + "/detail?unit=" + selectedUnitId + "&shift=" + selectedShiftId;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // Sections are built in a temporary list and swapped in only after the
                        // whole response parses. A JSONException part way through leaves the
                        // previous sections and the adapter untouched.
                        List<SectionModel> tempSections = new ArrayList<>();
                        boolean anyAnswered = false; // Flag untuk tahu apakah ada yang sudah dijawab

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject sectionObj = data.getJSONObject(i);
                            int sectionId = sectionObj.getInt("id");
                            String sectionName = sectionObj.getString("name");

                            JSONArray questionArray = sectionObj.getJSONArray("questions");
                            List<QuestionModel> questionModels = new ArrayList<>();

                            for (int j = 0; j < questionArray.length(); j++) {
                                JSONObject qObj = questionArray.getJSONObject(j);
                                int qId = qObj.getInt("id");
                                String qName = qObj.getString("name");
                                // A null status_id becomes the -1 "unanswered" sentinel that
                                // isAllQuestionsAnswered and submitDailyReport check; a null note
                                // becomes an empty string.
                                int selectedStatus = qObj.isNull("status_id") ? -1 : qObj.getInt("status_id");
                                String note = qObj.isNull("note") ? "" : qObj.getString("note");

                                boolean answered = qObj.optBoolean("answered", false);
                                // A single question that is flagged answered, or that already has
                                // a status, marks the whole checklist as done for this unit and
                                // shift.
                                if (answered || selectedStatus != -1) anyAnswered = true;

                                JSONArray statuses = qObj.getJSONArray("available_statuses");
                                List<StatusModel> statusModels = new ArrayList<>();

                                for (int k = 0; k < statuses.length(); k++) {
                                    JSONObject sObj = statuses.getJSONObject(k);
                                    statusModels.add(new StatusModel(sObj.getInt("id"), sObj.getString("name")));
                                }

                                questionModels.add(new QuestionModel(qId, qName, statusModels, selectedStatus, note));
                            }

                            tempSections.add(new SectionModel(sectionId, sectionName, questionModels));
                        }

                        sections.clear();
                        sections.addAll(tempSections);
                        sectionAdapter.notifyDataSetChanged();

                        // When anything is already answered, the done message replaces the form,
                        // so an existing checklist cannot be submitted a second time from here.
                        if (anyAnswered) {
                            recyclerSections.setVisibility(View.GONE);
                            textChecklistDone.setVisibility(View.VISIBLE);
                            btnSubmit.setVisibility(View.GONE);
                            comment.setVisibility(View.GONE);
                        } else {
                            recyclerSections.setVisibility(View.VISIBLE);
                            textChecklistDone.setVisibility(View.GONE);
                            btnSubmit.setVisibility(View.VISIBLE);
                            comment.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(this, "Gagal parsing checklist", Toast.LENGTH_SHORT).show();
                    } finally {
                        // The overlay is hidden after both successful and failed parsing; network
                        // errors hide it in the error listener below.
                        showLoading(false);
                    }
                },
                error -> {
                    showLoading(false);
                    Toast.makeText(this, "Gagal memuat checklist", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // This request and the submit ask for a JSON reply explicitly; the shift and unit
                // lookups send only the token.
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Builds one report from the current selections and every answered question in sections. It
     * posts the report to /dailies and, on success, leaves the screen.
     */
    private void submitDailyReport() {
        // This can happen when the detail request failed or returned no sections, because sections
        // is only filled by a successful load.
        if (sections.isEmpty()) {
            Toast.makeText(this, "Tidak ada data checklist untuk disimpan", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            showLoading(true);
            JSONObject body = new JSONObject();
            body.put("form_id", checklistId);
            body.put("user_id", sessionManager.getId());
            body.put("shift_id", selectedShiftId);
            // Comes from the location paired with the chosen unit in fetchUnits, not from a
            // separate choice.
            body.put("location_id", selectedLocationUnitId);
            body.put("unit_id", selectedUnitId);
            // Each report is sent with the fixed status "pending".
            body.put("status_daily", "pending");
            body.put("comment", comment.getText().toString());


            JSONArray detailsArray = new JSONArray();
            for (SectionModel section : sections) {
                for (QuestionModel question : section.getQuestions()) {
                    // Questions still at -1 are skipped, so details holds only questions with a
                    // chosen status. Each detail repeats the unit id next to the question's
                    // form_item_id.
                    if (question.getSelectedStatusId() != -1) {
                        JSONObject detail = new JSONObject();
                        detail.put("unit_id", selectedUnitId);
                        detail.put("form_item_id", question.getId());
                        detail.put("status_id", question.getSelectedStatusId());
                        detail.put("note", question.getNote());
                        detailsArray.put(detail);
                    }
                }
            }

            // If all sections are empty of questions, nothing would be sent, so the overlay is
            // hidden again and the request is not made.
            if (detailsArray.length() == 0) {
                showLoading(false);
                Toast.makeText(this, "Tidak ada jawaban untuk disubmit", Toast.LENGTH_SHORT).show();
                return;
            }

            body.put("details", detailsArray);

            String url = BASE_URL + "/dailies";

            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    body,
                    response -> {
                        showLoading(false);
                        Toast.makeText(this, "Checklist berhasil dikirim!", Toast.LENGTH_LONG).show();
                        // The stored date is the device's current day in yyyy-MM-dd form, so it
                        // records only the day, not the time.
                        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                                .format(new java.util.Date());
                        sessionManager.setLastChecklistDate(today);

                        // redirect ke MainActivity
                        Intent intent = new Intent(this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and removes the
                        // activities above it; finish() then closes this screen so Back does not
                        // return to the submitted form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish(); // tutup ChecklistActivity
                    },
                    error -> {
                        showLoading(false);
                        Toast.makeText(this, "Gagal submit checklist: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", "Bearer " + sessionManager.getToken());
                    return headers;
                }
            };

            requestQueue.add(request);

        } catch (JSONException e) {
            showLoading(false);
            // JSON building throws only checked JSONExceptions, which are caught here; the overlay
            // is switched off because it was shown before the body was built.
            Toast.makeText(this, "Error membuat JSON: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue when the activity is destroyed means no further queued requests are
        // processed for a screen that no longer exists.
        requestQueue.stop();
    }
}
