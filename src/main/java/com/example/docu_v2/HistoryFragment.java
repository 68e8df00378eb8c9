/*
 * Shows checklist history reports with a search filter, opens a report's PDF in an external
 * viewer, and deletes a report after confirmation. loadHistory reads the search box on each call,
 * so both the search action and the reload after a delete keep the current filter. HistoryAdapter
 * gets the fragment as its listener and calls onLihatClick or onHapusClick for a row. The delete
 * path posts the id, then reloads. The list is shared with the adapter and refilled in place, and
 * the queue lives from onCreateView to onDestroyView.
 */
package com.example.docu_v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.HistoryAdapter;
import com.example.docu_v2.model.HistoryModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checklist history, newest first, with search; opens a report's PDF and lets an admin delete it.
 */
public class HistoryFragment extends Fragment implements HistoryAdapter.OnHistoryClickListener {

    private final List<HistoryModel> historyList = new ArrayList<>();
    private HistoryAdapter adapter;
    private EditText searchHistory;
    private SessionManager sessionManager;
    private RequestQueue queue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        searchHistory = view.findViewById(R.id.searchHistory);
        RecyclerView rvHistory = view.findViewById(R.id.rvHistory);

        sessionManager = new SessionManager(requireContext());
        queue = Volley.newRequestQueue(requireContext());

        adapter = new HistoryAdapter(requireContext(), historyList, this);
        rvHistory.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvHistory.setAdapter(adapter);

        searchHistory.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action triggers a load; a hardware Enter key is not handled
            // here.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadHistory();
                return true;
            }
            return false;
        });

        loadHistory();
        return view;
    }

    /**
     * Loads the list, filtered by the search box when it holds text.
     */
    private void loadHistory() {
        String url = Url.HistoryUrl;
        // The box is read at call time, so every reload, including the one after a delete, applies
        // the current filter.
        String search = searchHistory.getText().toString().trim();
        if (!search.isEmpty()) {
            // Uri.encode escapes spaces and reserved characters; "A 01" becomes "A%2001".
            url += "?search=" + Uri.encode(search);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // Clearing happens only on a successful response, so a network error
                        // leaves the previous rows shown.
                        historyList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // Every field is read as text, so a numeric rusak_count of 3 arrives
                            // as "3"; a missing key throws and ends the loop.
                            historyList.add(new HistoryModel(
                                    obj.getInt("id"),
                                    obj.getString("code_report"),
                                    obj.getString("unit_code"),
                                    obj.getString("unit_type_name"),
                                    obj.getString("form_title"),
                                    obj.getString("user_name"),
                                    obj.getString("location_name"),
                                    obj.getString("shift_name"),
                                    obj.getString("rusak_count"),
                                    obj.getString("status_checklist"),
                                    obj.getString("waktu")));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Rows parsed before the failing element are still shown.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(requireContext(), "Gagal parsing history", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(requireContext(), "Gagal memuat history", Toast.LENGTH_SHORT).show()) {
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
    public void onLihatClick(HistoryModel item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The id is joined to HistoryPdfUrl with no separator: id 12 gives HistoryPdfUrl followed
        // directly by "12".
        intent.setDataAndType(Uri.parse(Url.HistoryPdfUrl + item.getId()), "application/pdf");
        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), "Tidak ada aplikasi PDF viewer terpasang", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHapusClick(HistoryModel item) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Konfirmasi")
                .setMessage("Hapus history " + item.getCodeReport() + "?")
                .setPositiveButton("Ya", (dialog, which) -> deleteHistory(item.getId()))
                .setNegativeButton("Tidak", null)
                .show();
    }

    private void deleteHistory(int id) {
        // The delete is sent as a POST carrying the id as a form parameter, not as a DELETE on a
        // path.
        StringRequest request = new StringRequest(Request.Method.POST, Url.HistoryDeleteUrl,
                response -> {
                    Toast.makeText(requireContext(), "History berhasil dihapus", Toast.LENGTH_SHORT).show();
                    // The reload after success reads the search box again, so the current filter
                    // is kept.
                    loadHistory();
                },
                error -> Toast.makeText(requireContext(), "Gagal menghapus history", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // StringRequest sends these params as a form-encoded body for POST, with the id
                // turned to its decimal text.
                params.put("id", String.valueOf(id));
                return params;
            }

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
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way are dropped, so none reaches a fragment that has left.
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
