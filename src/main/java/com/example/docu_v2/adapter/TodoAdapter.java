package com.example.docu_v2.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.TodoModel;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class TodoAdapter extends RecyclerView.Adapter<TodoAdapter.ViewHolder> {

    private final List<TodoModel> list;
    /**
     * Called without a null check, so a listener must be supplied whenever any item can be edited.
     */
    private final OnUpdateClickListener listener;

    public TodoAdapter(List<TodoModel> list, OnUpdateClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_todo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        // The position indexes the list directly, so the list must not change without a matching
        // notify call.
        TodoModel item = list.get(position);

        h.tvDescription.setText(item.getDescription());
        h.tvCodeUnit.setText(item.getCodeUnit());
        h.tvTanggal.setText(item.getTanggal());
        h.location.setText(item.getLocation());
        h.comment.setText(item.getComment());
        // Both branches set visibility because holders are recycled; a holder hidden for a
        // read-only row would otherwise stay hidden for an editable one.
        if (item.isCanEdit()) {
            h.btnUpdate.setVisibility(View.VISIBLE);
            h.btnUpdate.setOnClickListener(v -> {
                listener.onUpdate(item);
            });
        } else {
            h.btnUpdate.setVisibility(View.GONE);
        }

        // Status + Warna Teks
        String status = item.getStatusTodo();
        h.tvStatus.setText(status);

        // The status is lowercased before matching, so "Done" and "DONE" both take the first case;
        // any other value, such as "cancelled", gets gray.
        switch (status.toLowerCase()) {
            case "done":
                h.tvStatus.setTextColor(Color.parseColor("#4CAF50"));
                break;
            case "ongoing":
                h.tvStatus.setTextColor(Color.parseColor("#2196F3"));
                break;
            case "waiting":
                h.tvStatus.setTextColor(Color.parseColor("#FFC107"));
                break;
            default:
                h.tvStatus.setTextColor(Color.GRAY);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDescription, tvCodeUnit, tvTanggal, tvStatus,location;
        MaterialButton btnUpdate;

        TextView comment;

        /**
         * Binds the view references once per holder; the location and comment fields read
         * tvLocation and tvComment.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvCodeUnit = itemView.findViewById(R.id.tvCodeUnit);
            tvTanggal = itemView.findViewById(R.id.tvTanggal);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            location = itemView.findViewById(R.id.tvLocation);
            btnUpdate = itemView.findViewById(R.id.btnUpdate);
            comment = itemView.findViewById(R.id.tvComment);
        }
    }

    /**
     * Receives the item whose Update button was tapped.
     */
    public interface OnUpdateClickListener {
        void onUpdate(TodoModel item);
    }
}
