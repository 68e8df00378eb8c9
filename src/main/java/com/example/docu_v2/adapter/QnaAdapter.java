/*
 * Shows question-and-answer threads as rows of need name, person, position, location and
 * description, with a badge counting unread replies. Every row is fully opaque and clickable, and
 * a tap hands the row's QnaModel to the OnItemClickListener. The adapter keeps the caller's list
 * and never changes it.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.QnaModel;

import java.util.List;

public class QnaAdapter extends RecyclerView.Adapter<QnaAdapter.ViewHolder> {

    private Context context;
    private List<QnaModel> list;
    /**
     * Called without a null check when a row is tapped, so it must be non-null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(QnaModel item);
    }

    public QnaAdapter(Context c, List<QnaModel> l, OnItemClickListener listener) {
        context = c;
        list = l;
        this.listener = listener;
    }

    @Override
    public QnaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_qna, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(QnaAdapter.ViewHolder h, int i) {
        QnaModel m = list.get(i);

        // ✅ Data utama
        h.tvNeed.setText(m.getNeedName());
        h.tvNama.setText("Nama: " + m.getNama());
        h.tvJabatan.setText("Jabatan: " + m.getJabatan());
        h.tvLocation.setText("Lokasi: " + m.getLocationName());
        h.tvDeskripsi.setText("Deskripsi: " + m.getDeskripsi());

        // ✅ Tampilkan jumlah balasan baru
        if (m.getUnreadReplies() > 0) {
            h.tvUnread.setText(String.valueOf(m.getUnreadReplies()));
            h.tvUnread.setVisibility(View.VISIBLE);
        } else {
            // The badge shows only for a count above zero and is hidden otherwise, so a recycled
            // row never keeps an old count.
            h.tvUnread.setVisibility(View.GONE);
        }

        // ✅ Semua item tampil normal (bisa diklik semua)
        h.layoutRoot.setAlpha(1f);

        // ✅ Semua item klik aktif
        h.layoutRoot.setOnClickListener(v -> listener.onClick(m));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNeed, tvNama, tvJabatan, tvLocation, tvDeskripsi, tvUnread;
        View layoutRoot;

        public ViewHolder(View v) {
            super(v);
            tvNeed = v.findViewById(R.id.tvNeed);
            tvNama = v.findViewById(R.id.tvNama);
            tvJabatan = v.findViewById(R.id.tvJabatan);
            tvLocation = v.findViewById(R.id.tvLocation);
            tvDeskripsi = v.findViewById(R.id.tvDeskripsi);
            tvUnread = v.findViewById(R.id.tvUnread);
            // The whole item view is the click and alpha target, so a tap anywhere on the row
            // counts.
            layoutRoot = v;
        }
    }
}
