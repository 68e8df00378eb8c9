/*
 * Shows checklist history reports as cards with their fields, a status colour and icon, and view
 * and delete buttons. onBindViewHolder colours each card green with a check mark for "Completed"
 * in any case and red with "!" otherwise. It reads the role from SessionManager on every bind and
 * shows the delete button only to "admin". Both buttons pass the row's HistoryModel to the
 * OnHistoryClickListener, and the caller does the viewing or deleting.
 */
package com.example.docu_v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.HistoryModel;
import com.example.docu_v2.util.SessionManager;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Final reference to the caller's list; after the caller adds or removes items it must notify
     * the adapter itself.
     */
    private final List<HistoryModel> historyList;
    /**
     * May be null; the button handlers check it, and a click then does nothing.
     */
    private final HistoryAdapter.OnHistoryClickListener listener;

    // Interface untuk event klik
    public interface OnHistoryClickListener {
        void onLihatClick(HistoryModel item);
        void onHapusClick(HistoryModel item);
    }

    public HistoryAdapter(Context context, List<HistoryModel> historyList, HistoryAdapter.OnHistoryClickListener listener) {
        this.context = context;
        this.historyList = historyList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_history, parent, false);
        return new HistoryAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.ViewHolder holder, int position) {
        HistoryModel item = historyList.get(position);

        // Field langsung dari API tanpa format tambahan
        holder.tvHeader.setText(item.getCodeReport());
        holder.tvNama.setText("Nama: " + item.getUserName());
        holder.tvSites.setText("Lokasi: " + item.getLocationName());
        holder.tvForm.setText("Form: " + item.getFormTitle());
        holder.tvKodeUnit.setText("Kode Unit: " + item.getUnitCode());
        holder.tvTanggal.setText("Shift: " + item.getShiftName());
        holder.tvJam.setText("Rusak: " + item.getRusakCount());
        holder.tvStatus.setText(item.getStatusChecklist());
        holder.tvJamm.setText("Jam: " + item.getWaktu());
        // The status string must be non-null here; only "Completed" in any letter case gives the
        // green check, and any other value, including an empty string, gives the red mark.
        if (item.getStatusChecklist().equalsIgnoreCase("Completed")) {
            holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            holder.imgStatus.setText("\u2713"); // ✓
            holder.imgStatus.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
            holder.imgStatus.setBackgroundResource(R.drawable.bg_circle_gray);
        } else {
            holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            holder.imgStatus.setText("!");
            holder.imgStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            holder.imgStatus.setBackgroundResource(R.drawable.bg_circle_gray);
        }
        // The role is read again on every bind, so a role change in the session shows on rows
        // drawn after it.
        SessionManager sessionManager = new SessionManager(holder.itemView.getContext());
        String role = sessionManager.getRole();

        // Any role other than "admin" in any case, including a null role, hides the delete button;
        // the view button stays as the layout set it.
        if (!"admin".equalsIgnoreCase(role)) {
            holder.btnHapus.setVisibility(View.GONE);  // sembunyikan tombol hapus
        } else {
            holder.btnHapus.setVisibility(View.VISIBLE); // pastikan tombol tampil untuk admin
        }

        // Event tombol
        holder.btnLihat.setOnClickListener(v -> {
            if (listener != null) listener.onLihatClick(item);
        });

        // The listener gets the model, not the position, and the adapter keeps its list unchanged;
        // removal is up to the caller.
        holder.btnHapus.setOnClickListener(v -> {
            if (listener != null) listener.onHapusClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * imgStatus is a TextView showing a glyph on a circle background, not an image.
         */
        TextView tvHeader, tvNama, tvSites, tvForm, tvKodeUnit, tvTanggal, tvJam, tvJamm,tvStatus, imgStatus;
        Button btnLihat, btnHapus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvNama = itemView.findViewById(R.id.tvNama);
            tvSites = itemView.findViewById(R.id.tvSites);
            tvForm = itemView.findViewById(R.id.tvForm);
            tvKodeUnit = itemView.findViewById(R.id.tvKodeUnit);
            tvTanggal = itemView.findViewById(R.id.tvTanggal);
            tvJam = itemView.findViewById(R.id.tvJam);
            tvJamm = itemView.findViewById(R.id.tvJamm);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            btnLihat = itemView.findViewById(R.id.btnLihat);
            btnHapus = itemView.findViewById(R.id.btnHapus);
        }
    }
}
