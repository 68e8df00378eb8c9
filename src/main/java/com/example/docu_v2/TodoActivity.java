package com.example.docu_v2;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.adapter.TodoAdapter;
import com.example.docu_v2.model.TodoModel;
import com.example.docu_v2.util.DatePickerUtil;
import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MaterialButtonToggleGroup toggleGroup;
    private TodoAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is final. fetchTodo appends to it and
     * resetPaging clears it, and each change is shown only after notifyDataSetChanged.
     */
    private final List<TodoModel> todoList = new ArrayList<>();
    private SessionManager sessionManager;
    private RequestQueue queue;

    // ================= PAGINATION =================
    private static final int PAGE_SIZE = 20;
    /**
     * Next page to request, starting at 1. It advances only after a page has been parsed without
     * error.
     */
    private int currentPage = 1;
    /**
     * True from the moment a fetch is queued until its response or error arrives. Together with
     * isLastPage it blocks overlapping loads.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than PAGE_SIZE rows. For example, 7 rows against 20 ends
     * paging until resetPaging clears it.
     */
    private boolean isLastPage = false;
    private LinearLayoutManager layoutManager;

    // filter
    private String filterSearch = "";
    /**
     * An empty string means the filter is off. fetchTodo leaves any empty filter out of the URL.
     */
    private String filterLocationId = "";
    private String filterTanggalAwal = "";
    private String filterTanggalAkhir = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
        HeaderUtil.setupHeader(this);
        sessionManager = new SessionManager(this);
        queue = Volley.newRequestQueue(this);

        recyclerView = findViewById(R.id.recyclerTodo);
        progressBar = findViewById(R.id.progressBar);
        toggleGroup = findViewById(R.id.toggleGroup);

        adapter = new TodoAdapter(todoList, this::showUpdateBottomSheet);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //  pasang infinite scroll
        initScrollListener();

        MaterialButton btnChecklist = findViewById(R.id.btnChecklist);
        MaterialButton btnHistory = findViewById(R.id.btnHistory);

        // The active tab is coloured by hand. The same colour pairs are swapped again in the
        // toggle listener below.
        int mainColor = ContextCompat.getColor(this, R.color.main);
        int white = ContextCompat.getColor(this, R.color.white);
        int black = ContextCompat.getColor(this, R.color.black);

        btnChecklist.setBackgroundColor(mainColor);
        btnChecklist.setTextColor(white);
        btnHistory.setBackgroundColor(white);
        btnHistory.setTextColor(black);

        // The check is made before the listener is registered, so it fires no listener. The first
        // load is therefore started explicitly on the next line.
        toggleGroup.check(R.id.btnChecklist);
        fetchTodo("ongoing", false);

        toggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The listener fires for the button being unchecked as well as the one being checked.
            // Only the checked call continues, so one tab switch gives exactly one fetch.
            if (!isChecked) return;

            resetPaging();
            if (checkedId == R.id.btnChecklist) {
                btnChecklist.setBackgroundColor(mainColor);
                btnChecklist.setTextColor(white);
                btnHistory.setBackgroundColor(white);
                btnHistory.setTextColor(black);
                fetchTodo("ongoing", false);
            } else {
                btnHistory.setBackgroundColor(mainColor);
                btnHistory.setTextColor(white);
                btnChecklist.setBackgroundColor(white);
                btnChecklist.setTextColor(black);
                fetchTodo("completed", false);
            }
        });

        EditText etSearch = findViewById(R.id.searchTodo);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed, so a blank search box sets an empty filter and the search
                // parameter is dropped.
                filterSearch = etSearch.getText().toString().trim();
                resetPaging();
                fetchTodo(toggleGroup.getCheckedButtonId() == R.id.btnChecklist ? "ongoing" : "completed", false);
                // Only the search IME action is consumed. Returning false for other actions leaves
                // them to default handling.
                v.clearFocus();
                return true;
            }
            return false;
        });

        findViewById(R.id.btnFilter).setOnClickListener(v -> showFilterBottomSheet());
    }

    // ================= INFINITE SCROLL =================

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Upward scrolls, or calls with no vertical movement, never trigger a load.
                if (dy <= 0) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // This loads once the last row is on screen. For example, 5 visible children from
                // position 15 in a 20-row list gives 5 + 15 = 20 >= 20. onScrolled keeps firing
                // while scrolling, so the isLoading check prevents duplicate requests.
                if (!isLoading && !isLastPage && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    fetchTodo(
                            toggleGroup.getCheckedButtonId() == R.id.btnChecklist ? "ongoing" : "completed",
                            true
                    );
                }
            }
        });
    }

    // ================= FETCH =================

    private void fetchTodo(String status, boolean isLoadMore) {
        // Single gate for every load: while a request is in flight or the last page has arrived,
        // calls return without side effects. A new query therefore only starts after resetPaging(),
        // which drops a page still loading and clears isLoading and isLastPage.
        if (isLoading || isLastPage) return;

        // Set before the request is queued, so further scroll events are rejected by the gate
        // until the reply arrives.
        isLoading = true;

        // Only a fresh query shows the progress bar; pages added by scrolling load without it.
        if (!isLoadMore) {
            progressBar.setVisibility(View.VISIBLE);
        }

        StringBuilder urlBuilder = new StringBuilder(
                Url.todoUrl + "?status_data=" + status
        );

        // Only the search text is URI-encoded. The location id and dates are appended exactly as
        // stored.
        urlBuilder.append("&page=").append(currentPage);

        if (!filterSearch.isEmpty())
            urlBuilder.append("&search=").append(Uri.encode(filterSearch));

        if (!filterLocationId.isEmpty())
            urlBuilder.append("&location_id=").append(filterLocationId);

        if (!filterTanggalAwal.isEmpty())
            urlBuilder.append("&tanggal_awal=").append(filterTanggalAwal);

        if (!filterTanggalAkhir.isEmpty())
            urlBuilder.append("&tanggal_akhir=").append(filterTanggalAkhir);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                urlBuilder.toString(),
                null,
                response -> {
                    // The flag and progress bar are cleared before parsing, so a parse failure
                    // still leaves fetchTodo able to run again.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;

                    try {
                        // canEdit is read once per response and copied onto every item of that
                        // page. It defaults to false when the key is absent.
                        boolean canEdit = response.optBoolean("canEdit", false);
                        // getJSONArray throws if "data" is missing. The catch below then leaves
                        // the list and currentPage unchanged.
                        JSONArray arr = response.getJSONArray("data");

                        // A page of exactly 20 rows does not end paging. The next request may
                        // return 0 rows, which then sets isLastPage.
                        if (arr.length() < PAGE_SIZE) {
                            isLastPage = true;
                        }

                        // getInt and getString throw on a missing field. Rows added before the
                        // failing one stay in the list, but currentPage does not advance.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            todoList.add(new TodoModel(
                                    o.getInt("id"),
                                    o.getString("tanggal"),
                                    o.getString("code_unit"),
                                    o.getString("location"),
                                    o.getString("description"),
                                    o.getString("status_todo"),
                                    o.optString("comment",""),
                                    canEdit
                            ));
                        }

                        adapter.notifyDataSetChanged();

                        // This runs only after the whole page parsed, so the next scroll asks for
                        // the following page.
                        currentPage++;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // On a network error the page number is kept, so the next qualifying scroll
                    // retries the same page.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    error.printStackTrace();
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                // The token is read at send time, so each request uses whatever the session
                // currently holds.
                h.put("Authorization","Bearer "+sessionManager.getToken());
                return h;
            }
        };

        // Tagged so that resetPaging can drop this page when a new query starts.
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Must run before every fresh fetch; clearing isLoading and isLastPage is what lets fetchTodo
     * proceed again, and the list is emptied so the next page-1 result is not appended to old rows.
     * A page of the old query still loading is dropped, so it can't fill the new list.
     */
    private void resetPaging() {
        queue.cancelAll(this);
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        todoList.clear();
        adapter.notifyDataSetChanged();
    }

    // ================= FILTER =================

    private void showFilterBottomSheet() {
        // A new dialog is built on each opening, and the location list is fetched again every
        // time.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_filter_todo, null);
        dialog.setContentView(view);

        Spinner spinnerLocation = view.findViewById(R.id.spinnerLocation);
        EditText etTanggalAwal = view.findViewById(R.id.etTanggalAwal);
        EditText etTanggalAkhir = view.findViewById(R.id.etTanggalAkhir);
        MaterialButton btnTerapkan = view.findViewById(R.id.btnTerapkan);

        // Parallel lists: a spinner position indexes both. Entry 0 pairs "all locations" with an
        // empty id, which fetchTodo treats as no location filter.
        List<String> locationNames = new ArrayList<>();
        List<String> locationIds = new ArrayList<>();
        locationNames.add("Semua Lokasi");
        locationIds.add("");

        StringRequest locationRequest = new StringRequest(
                Request.Method.GET,
                Url.locationUrl,
                response -> {
                    try {
                        JSONArray arr = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject loc = arr.getJSONObject(i);
                            locationNames.add(loc.getString("name"));
                            locationIds.add(loc.getString("id"));
                        }
                        // The spinner gets its adapter only when the locations arrive. Until then
                        // it has no items to select.
                        spinnerLocation.setAdapter(new ArrayAdapter<>(
                                this,
                                android.R.layout.simple_spinner_dropdown_item,
                                locationNames
                        ));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this,"Gagal ambil lokasi",Toast.LENGTH_SHORT).show()
        ) {
            @Override
            public Map<String,String> getHeaders(){
                Map<String,String> h=new HashMap<>();
                h.put("Authorization","Bearer "+sessionManager.getToken());
                return h;
            }
        };

        queue.add(locationRequest);

        // Each date field opens a picker instead of being typed into. Whatever text ends up in the
        // field is sent unchanged as the filter value.
        etTanggalAwal.setOnClickListener(v -> DatePickerUtil.show(this, etTanggalAwal));
        etTanggalAkhir.setOnClickListener(v -> DatePickerUtil.show(this, etTanggalAkhir));

        btnTerapkan.setOnClickListener(v -> {
            int pos = spinnerLocation.getSelectedItemPosition();
            // no selection yet while locations are still loading: keep "all locations"
            filterLocationId = pos >= 0 ? locationIds.get(pos) : "";
            // Empty date fields clear the matching date filters, because fetchTodo skips empty
            // values.
            filterTanggalAwal = etTanggalAwal.getText().toString();
            filterTanggalAkhir = etTanggalAkhir.getText().toString();
            resetPaging();
            fetchTodo(
                    toggleGroup.getCheckedButtonId() == R.id.btnChecklist ? "ongoing" : "completed",
                    false
            );
            // The sheet closes right after the fetch is queued; results arrive into the
            // already-cleared list.
            dialog.dismiss();
        });

        dialog.show();
    }

    // ================= UPDATE =================

    private void showUpdateBottomSheet(TodoModel todo){
        BottomSheetDialog dialog=new BottomSheetDialog(this);
        View view=getLayoutInflater().inflate(R.layout.bottom_sheet_update_todo,null);
        dialog.setContentView(view);

        Spinner spinnerStatus=view.findViewById(R.id.spinnerStatus);
        TextView textcomment=view.findViewById(R.id.commenttext);
        EditText etComment=view.findViewById(R.id.etComment);
        MaterialButton btnSubmit=view.findViewById(R.id.btnSubmit);

        // Position 0 is a placeholder. Submitting it sends no status, as updateTodo maps it to
        // null.
        String[] status={"Pilih Status","waiting","ongoing","done"};
        spinnerStatus.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,status));

        // The sheet opens with the item's current comment already filled in.
        etComment.setText(todo.getComment());

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos,long id){
                // Choosing "done" hides the comment field, but submit still reads and sends its
                // text.
                boolean isDone="done".equals(status[pos]);
                textcomment.setVisibility(isDone?View.GONE:View.VISIBLE);
                etComment.setVisibility(isDone?View.GONE:View.VISIBLE);
            }
            @Override public void onNothingSelected(AdapterView<?> p){}
        });

        // Status and comment are read when the button is clicked, not when the sheet opens.
        btnSubmit.setOnClickListener(v->updateTodo(
                todo.getId(),
                spinnerStatus.getSelectedItem().toString(),
                etComment.getText().toString(),
                dialog
        ));

        dialog.show();
    }

    private void updateTodo(int id,String status,String comment,BottomSheetDialog dialog){
        progressBar.setVisibility(View.VISIBLE);

        JSONObject body=new JSONObject();
        try{
            // For the placeholder, put with a null value leaves status_todo out of the body
            // entirely, so only the comment is sent.
            body.put("status_todo",status.equals("Pilih Status")?null:status);
            body.put("comment",comment);
        }catch(Exception e){e.printStackTrace();}

        JsonObjectRequest request=new JsonObjectRequest(
                Request.Method.POST,
                Url.todoUpdateUrl+id,
                body,
                response->{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this,"Update berhasil",Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // After a successful update the whole list is reloaded from page 1, since the
                    // edited item may move to the other tab.
                    resetPaging();
                    fetchTodo(
                            toggleGroup.getCheckedButtonId() == R.id.btnChecklist ? "ongoing" : "completed",
                            false
                    );
                },
                error->{
                    // On failure the sheet stays open with its inputs, so the user can submit
                    // again.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this,"Gagal update",Toast.LENGTH_SHORT).show();
                }
        ){
            @Override
            public Map<String,String> getHeaders(){
                Map<String,String> h=new HashMap<>();
                h.put("Authorization","Bearer "+sessionManager.getToken());
                // This header is set next to the bearer token because getHeaders is overridden
                // here.
                h.put("Content-Type","application/json");
                return h;
            }
        };

        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate when the activity is destroyed.
        queue.stop();
    }
}
