/*
 * Lets a user enter a topic, a date and up to twenty participant names, and sends them to the STBM
 * endpoint either as a new record or as an update. onCreate wires the views and, when the id extra
 * is nonzero, calls loadStbm, which fills the fields and keeps the record's location id from the
 * GET response. The save button checks that the topic is not blank, then calls saveStbm. saveStbm
 * builds the JSON body from the fields and picks POST or PUT by whether stbmId is zero. Both
 * requests carry the session token as a bearer header and run on one Volley queue, which is
 * stopped in onDestroy.
 */
package com.example.docu_v2;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.model.ParticipantModel;
import com.example.docu_v2.util.DatePickerUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds an STBM record, or edits the one named by the "stbm_id" extra; returns RESULT_OK once saved.
 */
public class AddEditStmbActivity extends AppCompatActivity {
    EditText etTopic, etDate;
    Button btnSave;
    // The twenty participant fields, etParticipant1 first.
    List<EditText> participantFields = new ArrayList<>();
    SessionManager sessionManager;
    RequestQueue queue;
    // 0 means a new record.
    int stbmId;
    // The site of the record being edited, kept on save.
    int locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_stmb);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        etTopic = findViewById(R.id.etTopic);
        etDate = findViewById(R.id.etDate);
        btnSave = findViewById(R.id.btnSave);

        // The ids are listed in order, so index i of participantFields is field i+1; loadStbm
        // fills the fields and saveStbm reads them in this same order.
        int[] ids = {R.id.etParticipant1, R.id.etParticipant2, R.id.etParticipant3, R.id.etParticipant4,
                R.id.etParticipant5, R.id.etParticipant6, R.id.etParticipant7, R.id.etParticipant8,
                R.id.etParticipant9, R.id.etParticipant10, R.id.etParticipant11, R.id.etParticipant12,
                R.id.etParticipant13, R.id.etParticipant14, R.id.etParticipant15, R.id.etParticipant16,
                R.id.etParticipant17, R.id.etParticipant18, R.id.etParticipant19, R.id.etParticipant20};
        for (int id : ids) {
            participantFields.add(findViewById(id));
        }

        etDate.setOnClickListener(v -> DatePickerUtil.show(this, etDate));

        // A missing extra yields 0, so the screen starts as a new record and no load request is
        // made.
        stbmId = getIntent().getIntExtra("stbm_id", 0);
        if (stbmId != 0) {
            loadStbm();
        }

        btnSave.setOnClickListener(v -> {
            String topic = etTopic.getText().toString().trim();
            // Only the topic is checked here; the date and every participant field may be left
            // empty.
            if (topic.isEmpty()) {
                Toast.makeText(this, "Topik wajib diisi", Toast.LENGTH_SHORT).show();
                return;
            }
            saveStbm(topic);
        });
    }

    private void loadStbm() {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                Url.StbmUrl + "/" + stbmId,
                null,
                response -> {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        etTopic.setText(data.getString("topic"));
                        etDate.setText(data.getString("date"));
                        // Kept so that an edit sends back the record's own location rather than
                        // the one held in the session.
                        locationId = data.getInt("location_id");

                        JSONArray arr = data.getJSONArray("participants");
                        List<ParticipantModel> participants = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            participants.add(new ParticipantModel(arr.getJSONObject(i).getString("name")));
                        }
                        // Names beyond the twentieth field are not shown.
                        for (int i = 0; i < participants.size() && i < participantFields.size(); i++) {
                            participantFields.get(i).setText(participants.get(i).getName());
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                },
                error -> Toast.makeText(this, "Gagal load data STBM", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        queue.add(request);
    }

    private void saveStbm(String topic) {
        // Empty participant fields are left out.
        List<ParticipantModel> participants = new ArrayList<>();
        // Blank fields anywhere in the list are skipped, so the array has no gaps: if only fields
        // 1 and 3 hold names, a two-element array is sent.
        for (EditText field : participantFields) {
            String name = field.getText().toString().trim();
            if (!name.isEmpty()) participants.add(new ParticipantModel(name));
        }

        JSONObject body = new JSONObject();
        try {
            body.put("topic", topic);
            // The date goes as the raw text of the field, whether or not a date was picked.
            body.put("date", etDate.getText().toString());
            // A new record takes the location from the session; an edit sends the locationId read
            // in loadStbm.
            body.put("location_id", stbmId == 0 ? sessionManager.getLocationId() : locationId);
            JSONArray names = new JSONArray();
            for (ParticipantModel p : participants) {
                names.put(p.getName());
            }
            body.put("participants", names);
        } catch (Exception e) { e.printStackTrace(); }

        // A new record is posted; an existing one is put to its own address.
        JsonObjectRequest request = new JsonObjectRequest(
                stbmId == 0 ? Request.Method.POST : Request.Method.PUT,
                stbmId == 0 ? Url.StbmUrl : Url.StbmUrl + "/" + stbmId,
                body,
                response -> {
                    Toast.makeText(this, "Data STBM tersimpan", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before finish so the calling screen receives it.
                    setResult(RESULT_OK);
                    finish();
                },
                error -> Toast.makeText(this, "Gagal menyimpan STBM", Toast.LENGTH_SHORT).show()
        ) {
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
