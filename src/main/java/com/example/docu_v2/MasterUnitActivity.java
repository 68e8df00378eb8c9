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
import com.example.docu_v2.adapter.UnitAdapter;
import com.example.docu_v2.model.UnitItem;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterUnitActivity extends BaseActivity {

    private RecyclerView rvUnits;
    private EditText searchUnit;

    private UnitAdapter adapter;
    private SessionManager sessionManager;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_unit);

        rvUnits = findViewById(R.id.rvUnits);
        searchUnit = findViewById(R.id.searchUnit);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        adapter = new UnitAdapter(new ArrayList<>());
        rvUnits.setLayoutManager(new LinearLayoutManager(this));
        rvUnits.setAdapter(adapter);

        searchUnit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                fetchUnits(searchUnit.getText().toString().trim());
                return true;
            }
            return false;
        });

        sessionManager.checkTokenValidity(() -> fetchUnits(null));
    }

    // search null atau kosong = semua unit
    private void fetchUnits(String search) {
        String url = Url.unitUrl;
        if (search != null && !search.isEmpty()) {
            url += "?search=" + Uri.encode(search);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        List<UnitItem> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            list.add(new UnitItem(
                                    o.getInt("id"),
                                    o.getString("unit_code"),
                                    o.getString("location"),
                                    o.getString("type_unit"),
                                    o.getString("manufacture"),
                                    o.getString("unit_type"),
                                    o.getInt("production_year"),
                                    o.getString("serial_number_unit"),
                                    o.getString("serial_number_chassis"),
                                    o.isNull("hours_meter") ? null : o.getString("hours_meter")
                            ));
                        }
                        adapter.updateList(list);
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
