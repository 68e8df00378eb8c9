package com.example.docu_v2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with email and password, saves the session and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailText, passwordText;
    Button btnLogin;
    SessionManager sessionManager;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        emailText = findViewById(R.id.emailText);
        passwordText = findViewById(R.id.passwordText);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Email dan password wajib diisi", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Url.loginUrl, body,
                response -> {
                    try {
                        // The user is in data, the token at the top level.
                        JSONObject user = response.getJSONObject("data");
                        sessionManager.saveLoginSession(
                                user.getInt("id"),
                                response.getString("access_token"),
                                user.getString("name"),
                                user.getString("role"),
                                user.getInt("location_id"),
                                user.getString("location"),
                                user.getBoolean("all_site"));

                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Terjadi kesalahan data!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // A refusal carries the server's message in its body.
                    String message = "Gagal terhubung ke server!";
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONObject json = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                            message = json.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                });

        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
}
