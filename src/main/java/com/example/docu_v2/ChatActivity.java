/*
 * Shows the messages of one question thread and lets the user post a message, or delete one after
 * confirming in a dialog. The thread id, description and status come from intent extras; a
 * completed status hides the input row. loadChat fetches the thread and rebuilds chatList in place
 * for the adapter. sendMessage and deleteMessage both call loadChat after success, so the list is
 * always reread from the server rather than edited locally. ChatAdapter calls onDelete, which asks
 * for confirmation before deleteMessage sends the DELETE.
 */
package com.example.docu_v2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.ChatAdapter;
import com.example.docu_v2.model.ChatModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat thread of one question; own messages ("docu") can be deleted by long press.
 */
public class ChatActivity extends AppCompatActivity implements ChatAdapter.OnDeleteListener {
    RecyclerView rvChat;
    EditText etMessage;
    Button btnSend;
    TextView tvDeskripsi;

    ArrayList<ChatModel> chatList = new ArrayList<>();
    ChatAdapter adapter;
    SessionManager sessionManager;
    RequestQueue queue;
    int qaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        // A missing extra gives 0, which is then used as the thread id in every URL and body.
        qaId = getIntent().getIntExtra("qa_id", 0);

        rvChat = findViewById(R.id.rvChat);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        tvDeskripsi = findViewById(R.id.tvDeskripsi);

        tvDeskripsi.setText(getIntent().getStringExtra("qa_desc"));

        // A completed thread takes no new message.
        if ("completed".equals(getIntent().getStringExtra("qa_status"))) {
            etMessage.setVisibility(View.GONE);
            btnSend.setVisibility(View.GONE);
        }

        rvChat.setLayoutManager(new LinearLayoutManager(this));
        // The activity passes itself as the delete listener, so the adapter's delete events arrive
        // in onDelete.
        adapter = new ChatAdapter(this, chatList, this);
        rvChat.setAdapter(adapter);

        btnSend.setOnClickListener(v -> sendMessage());

        loadChat();
    }

    private void loadChat() {
        StringRequest request = new StringRequest(Request.Method.GET,
                Url.qaChatUrl + "/" + qaId + "?sender=docu",
                response -> {
                    try {
                        JSONArray arr = new JSONObject(response).getJSONArray("data");
                        chatList.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            chatList.add(new ChatModel(
                                    o.getInt("id"),
                                    o.getInt("qa_id"),
                                    o.getString("sender"),
                                    o.getString("message"),
                                    o.getString("created_at"),
                                    o.isNull("image_url") ? null : o.getString("image_url")
                            ));
                        }

                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The adapter is refreshed even after a parse error, so rows read before
                        // the failing element are shown.
                        adapter.notifyDataSetChanged();
                    }
                },
                error -> Toast.makeText(this, "Gagal memuat chat", Toast.LENGTH_SHORT).show()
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

    private void sendMessage() {
        String message = etMessage.getText().toString().trim();
        // A blank or whitespace-only message sends nothing and shows no notice.
        if (message.isEmpty()) return;

        JSONObject body = new JSONObject();
        try {
            body.put("qa_id", qaId);
            body.put("message", message);
            body.put("sender", "docu");
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                Url.qaChatUrl,
                body,
                response -> {
                    // The input is cleared only on success, so a failed send keeps the text for a
                    // retry. The new message shows up only after loadChat rereads the thread.
                    etMessage.setText("");
                    loadChat();
                },
                error -> Toast.makeText(this, "Gagal mengirim pesan", Toast.LENGTH_SHORT).show()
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
    public void onDelete(ChatModel model) {
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi")
                .setMessage("Hapus pesan ini?")
                .setPositiveButton("Ya", (d, w) -> deleteMessage(model.getId()))
                .setNegativeButton("Tidak", null)
                .show();
    }

    private void deleteMessage(int id) {
        StringRequest request = new StringRequest(
                Request.Method.DELETE,
                Url.qaChatUrl + "/" + id,
                response -> loadChat(),
                error -> Toast.makeText(this, "Gagal menghapus pesan", Toast.LENGTH_SHORT).show()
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
        queue.stop();
    }
}
