/*
 * Fetches SwpModel entries from the server and shows them as a searchable RecyclerView; tapping an
 * entry opens its PDF in an external viewer. onCreateView wires the views, the shared swpList that
 * SwpAdapter renders, and the search box, then starts an unfiltered load. Every load and every
 * open runs inside sessionManager.checkTokenValidity, so the work happens only when that check
 * calls back. getSwpData switches progress, empty-message and list visibility, refills swpList in
 * place from the JSON response and notifies the adapter, sending the session token as a bearer
 * header.
 */
package com.example.docu_v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.SwpAdapter;
import com.example.docu_v2.model.SwpModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPFragment extends Fragment {

    private RecyclerView rvSwp;
    private SwpAdapter adapter;
    /**
     * Backing list passed to SwpAdapter by reference. getSwpData clears and refills this same
     * instance, so the adapter sees the new items once notifyDataSetChanged runs.
     */
    private List<SwpModel> swpList;
    private SessionManager sessionManager;
    private RequestQueue queue;
    private ProgressBar progressBar;
    private TextView tvNoData;
    private EditText searchUser;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_s_w_p, container, false);

        rvSwp = view.findViewById(R.id.rvSwp);
        progressBar = view.findViewById(R.id.progressBar);
        tvNoData = view.findViewById(R.id.tvNoData);
        searchUser = view.findViewById(R.id.searchUser);

        sessionManager = new SessionManager(requireContext());
        queue = Volley.newRequestQueue(requireContext());

        swpList = new ArrayList<>();
        // Item click callback. The tapped item's file value is appended to the storage base path
        // to form the PDF URI, which is opened only after the token check passes.
        adapter = new SwpAdapter(requireContext(), swpList, swp -> {
            sessionManager.checkTokenValidity(() -> {
                // The tab may have been left while the token was checked.
                if (!isAdded()) return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("https://docu.example/storage/" + swp.getFile()), "application/pdf");
                // setFlags overwrites any existing flags, so it has to come first; addFlags then
                // adds the read-URI grant alongside NO_HISTORY, which keeps the viewer out of the
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(requireContext(), "Tidak ada aplikasi PDF viewer terpasang", Toast.LENGTH_SHORT).show();
                }
            });
        });

        rvSwp.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvSwp.setAdapter(adapter);

        // A search starts from either the keyboard search action or an Enter key event. Returning
        // true consumes the event, and returning false lets other actions pass through.
        searchUser.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                sessionManager.checkTokenValidity(() -> {
                    // The text is read inside the callback, so the query is whatever the box holds
                    // when the token check completes. Trimming turns "  abc " into "abc", and
                    // input of only spaces becomes empty, which loads the unfiltered list.
                    String query = searchUser.getText().toString().trim();
                    getSwpData(query);
                });
                return true;
            }
            return false;
        });

        sessionManager.checkTokenValidity(() -> getSwpData(null));

        return view;
    }

    /**
     * A null or empty searchQuery requests the full list. Otherwise the term is URL-encoded into a
     * search parameter; for example, "a b" becomes search=a%20b.
     */
    private void getSwpData(String searchQuery) {
        // The list and the empty message are hidden while a request is in flight, so old results
        // are not shown as current.
        progressBar.setVisibility(View.VISIBLE);
        tvNoData.setVisibility(View.GONE);
        rvSwp.setVisibility(View.GONE);

        String url = Url.SwpUrl;

        if (searchQuery != null && !searchQuery.isEmpty()) {
            url += "?search=" + Uri.encode(searchQuery);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // A response is parsed only when its status is "success", in any letter
                        // case. A missing status defaults to an empty string and goes to the
                        // no-data branch.
                        if (response.optString("status", "").equalsIgnoreCase("success")) {
                            JSONArray dataArray = response.getJSONArray("data");

                            swpList.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);
                                // getInt and getString throw JSONException if an item lacks id,
                                // title or file. The catch below then treats the whole response as
                                // no data.
                                int id = obj.getInt("id");
                                String title = obj.getString("title");
                                String file = obj.getString("file");

                                SwpModel swpModel = new SwpModel(id, title, file);
                                swpList.add(swpModel);
                            }

                            // The list view is made visible only when at least one item was
                            // parsed. An empty data array shows the no-data message instead.
                            if (swpList.isEmpty()) {
                                tvNoData.setVisibility(View.VISIBLE);
                            } else {
                                rvSwp.setVisibility(View.VISIBLE);
                                tvNoData.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    Toast.makeText(requireContext(), "Gagal memuat data", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
