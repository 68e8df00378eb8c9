/*
 * Lists user accounts with their role and approval state, and lets the list be filtered by a
 * search term. onCreate binds the adapter to approvalList, then has
 * SessionManager.checkTokenValidity run the first, unfiltered fetch. The search box calls
 * fetchApprovals with its trimmed text on the search action or on Enter. fetchApprovals shows the
 * progress bar, requests the approval URL with an optional search parameter, rebuilds the list
 * from the response and toggles the no-data text. The list object is shared with the adapter, so
 * it is cleared and refilled in place, never replaced.
 */
package com.example.docu_v2;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.ApprovalAdapter;
import com.example.docu_v2.model.ApprovalModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalActivity extends BaseActivity {

    private RecyclerView rvApproval;
    private EditText searchUser;
    private ProgressBar progressBar;
    private TextView tvNoData;

    private ApprovalAdapter adapter;
    private List<ApprovalModel> approvalList;
    private SessionManager sessionManager;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        rvApproval = findViewById(R.id.rvApproval);
        searchUser = findViewById(R.id.searchUser);
        progressBar = findViewById(R.id.progressBar);
        tvNoData = findViewById(R.id.tvNoData);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        approvalList = new ArrayList<>();
        adapter = new ApprovalAdapter(this, approvalList);
        rvApproval.setLayoutManager(new LinearLayoutManager(this));
        rvApproval.setAdapter(adapter);

        searchUser.setOnEditorActionListener((v, actionId, event) -> {
            // Enter key events are accepted as well as the IME search action, so keyboards that
            // send a key press instead of an action still trigger a search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                fetchApprovals(searchUser.getText().toString().trim());
                return true;
            }
            return false;
        });

        // The first load is passed as a callback, so it runs only when checkTokenValidity invokes
        // it.
        sessionManager.checkTokenValidity(() -> fetchApprovals(null));
    }

    // search null atau kosong = semua user
    public void fetchApprovals(String search) {
        progressBar.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);

        String url = Url.approvalUrl;
        if (search != null && !search.isEmpty()) {
            // Uri.encode escapes spaces and reserved characters; "ani b" becomes "ani%20b".
            url += "?search=" + Uri.encode(search);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // The list is cleared only on a successful response, so a network error
                        // leaves the previous rows in place under the no-data text.
                        approvalList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            approvalList.add(new ApprovalModel(
                                    o.getInt("id"),
                                    o.getString("name"),
                                    o.getString("username"),
                                    o.getString("email"),
                                    o.getString("role"),
                                    o.isNull("approve") ? null : o.getString("approve")
                            ));
                        }
                        adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(approvalList.isEmpty() ? View.VISIBLE : View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The adapter is still refreshed, so rows parsed before the failing
                        // element are shown alongside the no-data text.
                        adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads once the screen is gone.
        queue.stop();
    }
}
