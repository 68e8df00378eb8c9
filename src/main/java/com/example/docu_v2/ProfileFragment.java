package com.example.docu_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile tab: the session's name, role and location, and logout.
 */
public class ProfileFragment extends Fragment {

    SessionManager sessionManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        sessionManager = new SessionManager(requireContext());

        TextView tvName = view.findViewById(R.id.tvName);
        TextView roleLocation = view.findViewById(R.id.roleLocation);
        TextView tvLocation = view.findViewById(R.id.tvLocation);
        Button btnLogout = view.findViewById(R.id.btnLogout);

        tvName.setText(sessionManager.getName());
        roleLocation.setText(sessionManager.getRole());
        tvLocation.setText(sessionManager.getLocation());

        btnLogout.setOnClickListener(v -> logout());

        return view;
    }

    private void logout() {
        // The token is read once, before the session is cleared.
        String token = sessionManager.getToken();

        // The session is cleared whatever the server answers.
        StringRequest request = new StringRequest(Request.Method.POST, Url.logoutUrl,
                response -> openLogin(),
                error -> openLogin()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        Volley.newRequestQueue(requireContext()).add(request);
    }

    private void openLogin() {
        sessionManager.logout();
        Intent intent = new Intent(requireContext(), LoginActivity.class);
        // CLEAR_TASK drops the screens behind, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
