/*
 * Fetches the daily checklist forms and shows each one as a button that opens ChecklistActivity
 * with the form's id and title. loadForms runs once per view creation and fills two parallel
 * lists, formIds and formTitles, which the inner FormAdapter reads by position. The Volley queue
 * is created with the view, and it is cancelled and stopped in onDestroyView.
 */
package com.example.docu_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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
 * Checklist tab: the daily forms by title; tapping one opens ChecklistActivity for it.
 */
public class ChecklistListFragment extends Fragment {

    /**
     * Index i of formIds and of formTitles describes the same form; the row count is taken from
     * formIds.
     */
    private final List<Integer> formIds = new ArrayList<>();
    private final List<String> formTitles = new ArrayList<>();
    private FormAdapter adapter;
    private SessionManager sessionManager;
    private RequestQueue queue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist_list, container, false);

        RecyclerView rvChecklist = view.findViewById(R.id.rvChecklist);
        rvChecklist.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new FormAdapter();
        rvChecklist.setAdapter(adapter);

        sessionManager = new SessionManager(requireContext());
        // A new queue is made for each view, to match the stop in onDestroyView, so a recreated
        // view gets a running queue.
        queue = Volley.newRequestQueue(requireContext());
        loadForms();

        return view;
    }

    private void loadForms() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Url.ChecklistDailyUrl, null,
                response -> {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // Both lists are cleared before refilling, so a response never adds to
                        // rows from an earlier load.
                        formIds.clear();
                        formTitles.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            formIds.add(obj.getInt("id"));
                            formTitles.add(obj.getString("title"));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // The adapter is still refreshed, so forms read before the failing element
                        // are shown.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(requireContext(), "Gagal parsing checklist", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(requireContext(), "Gagal memuat checklist", Toast.LENGTH_SHORT).show()) {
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

    /**
     * An inner class, so it reads the fragment's two lists directly and can call requireContext
     * and startActivity.
     */
    private class FormAdapter extends RecyclerView.Adapter<FormAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_checklist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.btnFormChecklist.setText(formTitles.get(position));
            // The position is captured at bind time; notifyDataSetChanged after each load rebinds
            // every row, so each listener matches the current lists.
            holder.btnFormChecklist.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), ChecklistActivity.class);
                intent.putExtra("checklist_id", formIds.get(position));
                intent.putExtra("checklist_name", formTitles.get(position));
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return formIds.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            Button btnFormChecklist;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                btnFormChecklist = itemView.findViewById(R.id.btnFormChecklist);
            }
        }
    }
}
