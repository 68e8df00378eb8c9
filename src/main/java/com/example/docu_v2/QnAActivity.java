/*
 * Shows a filterable list of questions fetched from a server with Volley, and opens a chat screen
 * for a tapped item. onCreate wires the views, builds the status spinner, requests the role
 * options and triggers a first load. After that, each spinner pick, each pull-to-refresh and each
 * successful return from the add screen calls loadQnaData again. The two filter fields are shared
 * state that loadQnaData reads to build its query string. qnaList is refilled in place before the
 * adapter is notified, and both requests send the session token as a bearer header.
 */
package com.example.docu_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.QnaAdapter;
import com.example.docu_v2.model.QnaModel;
import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnAActivity extends BaseActivity {
    RecyclerView rvQnA;
    TextView tvNoData;
    FrameLayout loadingOverlay;
    Button addQna;

    /**
     * Filled in place by loadQnaData and handed to the adapter once in onCreate, so each refill
     * ends with notifyDataSetChanged.
     */
    ArrayList<QnaModel> qnaList = new ArrayList<>();
    QnaAdapter adapter;
    SessionManager sessionManager;
    RequestQueue queue;

    Spinner spinnerStatus, spinnerRole;
    /**
     * Empty means no status parameter is sent; otherwise it holds one of the two strings the
     * status spinner offers.
     */
    String selectedStatus = "";
    /**
     * Empty means all roles; otherwise it holds the numeric role id as text, taken from the role
     * spinner.
     */
    String selectedRole = "";
    SwipeRefreshLayout swipeRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qn_aactivity);

        HeaderUtil.setupHeader(this);

        sessionManager = new SessionManager(this);
        // One queue serves both requests; loadQnaData tags its own requests with this activity so
        // it can cancel earlier ones.
        queue = Volley.newRequestQueue(this);

        rvQnA = findViewById(R.id.rvQnA);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        tvNoData = findViewById(R.id.tvNoData);
        spinnerStatus = findViewById(R.id.spinnerStatus);
        spinnerRole = findViewById(R.id.spinnerRoleFilter);
        addQna = findViewById(R.id.addQnA);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // The status spinner is filled at once, but the role spinner only gets its items and
        // listener when the role request answers; if that request fails, the role filter stays
        // empty.
        setupStatusFilter();
        loadRoleFilter();

        rvQnA.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a row opens the chat screen with the item's id, description and status as extras
        // under qa_id, qa_desc and qa_status.
        adapter = new QnaAdapter(this, qnaList, model -> {
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("qa_id", model.getId());
            i.putExtra("qa_desc", model.getDeskripsi());
            i.putExtra("qa_status", model.getStatus());
            startActivity(i);
        });
        rvQnA.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(() -> {
            loadQnaData();
        });

        // Registered during onCreate, because result launchers must be registered before the
        // activity starts; the list reloads only when the add screen finishes with RESULT_OK.
        ActivityResultLauncher<Intent> addQnaLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                loadQnaData();
                            }
                        });

        addQna.setOnClickListener(v -> {
            Intent intent = new Intent(this, AddQnaActivity.class);
            addQnaLauncher.launch(intent);
        });

        // This first load runs with no status filter. A spinner normally reports its initial
        // selection after layout, which sets ongoing and loads again, and cancelAll in loadQnaData
        // then drops the first answer if it is still pending.
        loadQnaData();
    }

    // ============================================================
    // SPINNER STATUS
    // ============================================================
    private void setupStatusFilter() {

        ArrayList<String> list = new ArrayList<>();
        list.add("ongoing");
        list.add("completed");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, list);

        spinnerStatus.setAdapter(adapter);

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the same list the spinner shows, so pos 0 gives ongoing and
                // pos 1 gives completed.
                selectedStatus = list.get(pos);
                loadQnaData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // ============================================================
    // LOAD ROLE PMM FILTER
    // ============================================================
    private void loadRoleFilter() {

        // Parallel lists: index i of listRole is a label and index i of listRoleId is its id, so
        // one spinner position reads both.
        ArrayList<String> listRole = new ArrayList<>();
        ArrayList<Integer> listRoleId = new ArrayList<>();

        StringRequest request = new StringRequest(Request.Method.GET,
                Url.rolePmmUrl,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray arr = obj.getJSONArray("data");

                        // Index 0 is the all-roles entry, and its placeholder id 0 is never sent.
                        // Example: data [{id:4,name:X}] gives labels [Semua Role, X] and ids [0,
                        // 4].
                        listRole.add("Semua Role");
                        listRoleId.add(0);

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            listRole.add(o.getString("name"));
                            listRoleId.add(o.getInt("id"));
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                android.R.layout.simple_spinner_dropdown_item, listRole);

                        spinnerRole.setAdapter(adapter);
                        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                if (pos == 0) {
                                    selectedRole = ""; // semua role
                                } else {
                                    // Picking X in that example sets selectedRole to "4".
                                    selectedRole = listRoleId.get(pos) + "";
                                }
                                loadQnaData();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });

                    } catch (Exception e) { e.printStackTrace(); }
                },
                error -> Toast.makeText(this, "Gagal load role PMM", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Same headers as the list request: the session token as a bearer credential, plus
                // a JSON accept type.
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Sent without a tag, so cancelAll in loadQnaData never cancels it.
        queue.add(request);
    }

    // ============================================================
    // LOAD QNA WITH FILTER
    // ============================================================
    private void loadQnaData() {
        showLoading(true);

        // Trace: status ongoing with role 4 builds
        // qnaUrl?status=ongoing&role_pmm_id=4&sender=docu; with neither filter set, the URL is
        // qnaUrl?&sender=docu.
        String url = Url.qnaUrl + "?";

        if (!selectedStatus.isEmpty()) url += "status=" + selectedStatus + "&";
        if (!selectedRole.isEmpty()) url += "role_pmm_id=" + selectedRole;

        url += "&sender=docu";

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        // A refusal empties the list, so no earlier rows stay beside the no-data
                        // label.
                        if (!response.getBoolean("success")) {
                            qnaList.clear();
                            adapter.notifyDataSetChanged();
                            showNoData(true);
                            showLoading(false);
                            swipeRefresh.setRefreshing(false);
                            return;
                        }

                        JSONArray dataArr = response.getJSONArray("data");
                        // Cleared only after data is read, so a response without a data array
                        // throws first and leaves the previous rows in the list.
                        qnaList.clear();

                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject obj = dataArr.getJSONObject(i);

                            // A missing or mistyped field throws a JSONException here, which ends
                            // the loop and goes to the catch below.
                            QnaModel q = new QnaModel(
                                    obj.getInt("id"),
                                    obj.getString("nama"),
                                    obj.getString("jabatan"),
                                    obj.getString("location_name"),
                                    obj.getString("need_name"),
                                    obj.getString("deskripsi"),
                                    obj.getInt("unreadReplies"),
                                    obj.getString("status")
                            );

                            qnaList.add(q);
                        }

                        adapter.notifyDataSetChanged();
                        // The no-data label follows the final list size, so an empty data array
                        // shows it.
                        showNoData(qnaList.isEmpty());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Notified because the list may already have been cleared or partly
                        // refilled before the exception.
                        adapter.notifyDataSetChanged();
                        showNoData(true);
                    }

                    // Reached after both the parsed path and the failed-parse path; only the
                    // refusal branch returns earlier, and it hides the indicators on its own.
                    showLoading(false);
                    swipeRefresh.setRefreshing(false);
                },
                error -> {
                    // On a network or HTTP failure, the list is left as it was while the no-data
                    // label and both loading indicators are updated.
                    error.printStackTrace();
                    showNoData(true);
                    showLoading(false);
                    swipeRefresh.setRefreshing(false);
                }
        ) {
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // A newer load drops the answer of the one before, so an older filter's rows can't land
        // last.
        queue.cancelAll(this);
        // The tag must be set so that the next call's cancelAll(this) can find this request.
        req.setTag(this);
        queue.add(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so no further requests from this activity are processed
        // after it is destroyed.
        queue.stop();
    }

    private void showLoading(boolean show) {
        loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showNoData(boolean show) {
        tvNoData.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
