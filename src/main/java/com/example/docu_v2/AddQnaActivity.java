/*
 * Loads the list of needs into a spinner, then posts a question made of the chosen need's id and a
 * description. loadNeeds fills two parallel lists from one GET response: names for the spinner and
 * ids for the request. The send button checks the description, and checks that needs have loaded,
 * before calling sendQna. sendQna posts need_id, deskripsi and a fixed sender, and on success
 * returns RESULT_OK and closes. Both requests carry the bearer token and ask for JSON.
 */
package com.example.docu_v2;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a new question: a need and a description; returns RESULT_OK once stored.
 */
public class AddQnaActivity extends AppCompatActivity {
    Spinner spinnerNeed;
    EditText etDeskripsi;
    Button btnKirim;

    // Names and ids are filled in step, so a spinner position indexes both.
    ArrayList<String> needNames = new ArrayList<>();
    ArrayList<Integer> needIds = new ArrayList<>();
    SessionManager sessionManager;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_qna);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        spinnerNeed = findViewById(R.id.spinnerNeed);
        etDeskripsi = findViewById(R.id.etDeskripsi);
        btnKirim = findViewById(R.id.btnKirim);

        loadNeeds();

        btnKirim.setOnClickListener(v -> {
            String deskripsi = etDeskripsi.getText().toString().trim();
            if (deskripsi.isEmpty()) {
                Toast.makeText(this, "Deskripsi wajib diisi", Toast.LENGTH_SHORT).show();
                return;
            }
            // Until loadNeeds succeeds the id list is empty and the spinner has no items, so this
            // check keeps the index lookup below from running on an empty list.
            if (needIds.isEmpty()) {
                Toast.makeText(this, "Kebutuhan wajib dipilih", Toast.LENGTH_SHORT).show();
                return;
            }
            // The spinner position indexes needIds directly: position 2 sends the id read from the
            // third element of data.
            sendQna(needIds.get(spinnerNeed.getSelectedItemPosition()), deskripsi);
        });
    }

    private void loadNeeds() {
        StringRequest request = new StringRequest(Request.Method.GET,
                Url.needsUrl,
                response -> {
                    try {
                        JSONArray arr = new JSONObject(response).getJSONArray("data");

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            // Each name and its id are appended in the same pass, so both lists
                            // grow in step.
                            needNames.add(o.getString("name"));
                            needIds.add(o.getInt("id"));
                        }

                        // The adapter is built over needNames, so a spinner position equals the
                        // list index used in the click handler.
                        spinnerNeed.setAdapter(new ArrayAdapter<>(this,
                                android.R.layout.simple_spinner_dropdown_item, needNames));

                    } catch (Exception e) { e.printStackTrace(); }
                },
                error -> Toast.makeText(this, "Gagal load kebutuhan", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                // The Accept header asks the server to answer in JSON, which the parser above
                // expects.
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        queue.add(request);
    }

    private void sendQna(int needId, String deskripsi) {
        JSONObject body = new JSONObject();
        try {
            body.put("need_id", needId);
            body.put("deskripsi", deskripsi);
            // The sender is always the fixed string "docu", the same value ChatActivity sends to
            // mark its own messages.
            body.put("sender", "docu");
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                Url.qaStore,
                body,
                response -> {
                    Toast.makeText(this, "Pertanyaan terkirim", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before finish so the calling screen receives it.
                    setResult(RESULT_OK);
                    finish();
                },
                error -> Toast.makeText(this, "Gagal mengirim pertanyaan", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                headers.put("Accept", "application/json");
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
