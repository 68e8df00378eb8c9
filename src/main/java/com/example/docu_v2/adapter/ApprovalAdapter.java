/*
 * Lists user accounts with their approval state and lets the reviewer approve or reject each
 * pending one over HTTP. onBindViewHolder draws each row from the model's approve string, and the
 * two buttons, shown only for pending rows, both call updateApproval, with "1" or "0".
 * updateApproval posts the user id and the new value with the session's bearer token through one
 * shared Volley queue. On a "success" reply it writes the value into the shown list, redraws that
 * row and, when the context is ApprovalActivity, asks that screen to fetch the list again.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.docu_v2.ApprovalActivity;
import com.example.docu_v2.R;
import com.example.docu_v2.model.ApprovalModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as the reference the caller passed, so setApprove in updateApproval changes the same
     * model objects the caller holds.
     */
    private List<ApprovalModel> list;
    /** One queue for every approve or reject of the app, made by the first click. */
    private static RequestQueue queue;

    /**
     * The context inflates rows, reads colours, builds the SessionManager and shows toasts; only
     * an ApprovalActivity context also gets the refresh after a successful update.
     */
    public ApprovalAdapter(Context context, List<ApprovalModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.approval_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ApprovalModel model = list.get(position);

        // Set data umum
        holder.tvHeader.setText("User ID: " + model.getId());
        holder.tvNama.setText("Nama: " + model.getName());
        holder.tvSites.setText("Username: " + model.getUsername());
        holder.tvForm.setText("Email: " + model.getEmail());
        holder.tvKodeUnit.setText("Role: " + model.getRole());

        // Logic status approve
        String approve = model.getApprove();

        // Three states: Java null or the literal text "null" means pending, "1" means approved,
        // and any other value, such as the "0" sent by the reject button, falls to the last
        // branch.
        if (approve == null || approve.equals("null")) {
            // 🔹 STATUS BELUM DISETUJUI
            holder.imgStatus.setText("?");
            holder.imgStatus.setBackgroundResource(R.drawable.bg_circle_gray);
            holder.imgStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_orange_dark)
            );

            holder.tvStatus.setText("Belum Disetujui");
            holder.tvStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_orange_dark)
            );

            // Every branch sets the button visibility both ways because RecyclerView reuses
            // holders; a row recycled from a pending one would otherwise keep its buttons.
            holder.btnLihat.setVisibility(View.VISIBLE);
            holder.btnHapus.setVisibility(View.VISIBLE);

        } else if (approve.equals("1")) {
            // 🔹 STATUS DISETUJUI
            holder.imgStatus.setText("✔");
            holder.imgStatus.setBackgroundResource(R.drawable.bg_circle_gray);
            holder.imgStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_green_dark)
            );

            holder.tvStatus.setText("Disetujui");
            holder.tvStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_green_dark)
            );

            holder.btnLihat.setVisibility(View.GONE);
            holder.btnHapus.setVisibility(View.GONE);

        } else {
            // 🔹 STATUS DITOLAK / TIDAK DISETUJUI
            holder.imgStatus.setText("✖");
            holder.imgStatus.setBackgroundResource(R.drawable.bg_circle_gray);
            holder.imgStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_red_dark)
            );

            holder.tvStatus.setText("Tidak Disetujui");
            holder.tvStatus.setTextColor(
                    context.getResources().getColor(android.R.color.holo_red_dark)
            );

            holder.btnLihat.setVisibility(View.GONE);
            holder.btnHapus.setVisibility(View.GONE);
        }
        // Listener tombol
        holder.btnLihat.setOnClickListener(v -> {
            // approve = 1 → disetujui
            updateApproval(model.getId(), "1", position);
        });

        // Both listeners are set again on each bind, so they capture this row's model id and
        // position rather than those of the row the holder showed before.
        holder.btnHapus.setOnClickListener(v -> {
            // approve = 0 → ditolak
            updateApproval(model.getId(), "0", position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // ===========================
    // ViewHolder
    // ===========================
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeader, tvNama, tvSites, tvForm,
                tvKodeUnit, tvStatus, imgStatus;

        Button btnLihat, btnHapus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvNama = itemView.findViewById(R.id.tvNama);
            tvSites = itemView.findViewById(R.id.tvSites);
            tvForm = itemView.findViewById(R.id.tvForm);
            tvKodeUnit = itemView.findViewById(R.id.tvKodeUnit);

            tvStatus = itemView.findViewById(R.id.tvStatus);
            imgStatus = itemView.findViewById(R.id.imgStatus);

            btnLihat = itemView.findViewById(R.id.btnLihat);
            btnHapus = itemView.findViewById(R.id.btnHapus);
        }
    }

    /**
     * Fire-and-forget: the result comes back later on Volley's callbacks, which either update the
     * row or show a toast; nothing is returned to the caller.
     */
    private void updateApproval(int userId, String status, int position) {
        SessionManager sessionManager = new SessionManager(context);
        // The token is read once here and captured by getHeaders, so the request carries the token
        // stored at click time.
        String token = sessionManager.getToken();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                Url.approvalUpdateUrl,
                response -> {
                    try {
                        // A body that is not JSON, or has no "status" key, throws and lands in the
                        // catch below, which shows the data-error toast and leaves the list
                        // unchanged.
                        JSONObject json = new JSONObject(response);
                        String resultStatus = json.getString("status");

                        // Only "success", in any letter case, counts; any other status shows the
                        // failure toast and changes nothing locally.
                        if (resultStatus.equalsIgnoreCase("success")) {

                            Toast.makeText(context, "Berhasil memperbarui status user!", Toast.LENGTH_SHORT).show();

                            // ===== Update data lokal ke adapter =====
                            list.get(position).setApprove(status);
                            // The local write plus notifyItemChanged redraws the row at once: with
                            // "1" it turns green and hides the buttons, with "0" it takes the last
                            // branch of onBindViewHolder.
                            notifyItemChanged(position);

                            // ===== Panggil fetchApprovals dari ApprovalActivity untuk refresh data =====
                            if (context instanceof ApprovalActivity) {
                                ((ApprovalActivity) context).fetchApprovals(null);
                            }

                        } else {
                            Toast.makeText(context, "Gagal memperbarui status!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Terjadi kesalahan data!", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // Reached on network failure or an error HTTP status; the row keeps its
                    // pending state and buttons, so the user can try again.
                    error.printStackTrace();
                    Toast.makeText(context, "Gagal terhubung ke server!", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields; rejecting user 42, for example, posts id=42 and approve=0.
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(userId));
                params.put("approve", status);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        // Built from the application context because the static queue outlives this adapter and
        // its screen.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        queue.add(request);
    }
}
