package com.example.docu_v2;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.CheckListDataAdapter;
import com.example.docu_v2.model.CheckListDataItem;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterChecklistActivity extends BaseActivity {

    private RecyclerView rvChecklist;
    private EditText searchChecklist;

    private CheckListDataAdapter adapter;
    private SessionManager sessionManager;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_checklist);

        rvChecklist = findViewById(R.id.rvChecklist);
        searchChecklist = findViewById(R.id.searchChecklist);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        adapter = new CheckListDataAdapter(new ArrayList<>());
        rvChecklist.setLayoutManager(new LinearLayoutManager(this));
        rvChecklist.setAdapter(adapter);

        searchChecklist.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                fetchChecklists(searchChecklist.getText().toString().trim());
                return true;
            }
            return false;
        });

        sessionManager.checkTokenValidity(() -> fetchChecklists(null));
    }

    // search null atau kosong = semua form
    private void fetchChecklists(String search) {
        String url = Url.ChecklistDataUrl;
        if (search != null && !search.isEmpty()) {
            url += "?search=" + Uri.encode(search);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        List<CheckListDataItem> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            list.add(new CheckListDataItem(
                                    o.getInt("id"),
                                    o.getString("title"),
                                    o.getString("note"),
                                    o.getString("type_unit")
                            ));
                        }
                        adapter.updateData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Terjadi kesalahan data!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_SHORT).show()) {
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
        queue.stop();
    }
}
