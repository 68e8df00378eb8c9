/*
 * Shows checklist entries as rows of title, note and unit type, all read straight from
 * CheckListDataItem getters. updateData swaps in a new list and redraws every row, so later
 * changes to the list passed earlier no longer show.
 */
package com.example.docu_v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.CheckListDataItem;

import java.util.List;

public class CheckListDataAdapter extends RecyclerView.Adapter<CheckListDataAdapter.ViewHolder> {

    private List<CheckListDataItem> checklistList;

    public CheckListDataAdapter(List<CheckListDataItem> checklistList) {
        this.checklistList = checklistList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_data_checklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckListDataItem item = checklistList.get(position);
        // Text goes on unformatted, and every bind overwrites all three views, so recycled rows
        // carry nothing over.
        holder.tvTitle.setText(item.getTitle());  // Set title checklist
        holder.tvNote.setText(item.getNote());    // Set note checklist
        holder.tvTypeunit.setText(item.getTypeunit());
    }

    @Override
    public int getItemCount() {
        return checklistList.size();
    }

    // ViewHolder untuk RecyclerView item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvNote;
        /**
         * A Button used only to show the unit type text; no click listener is attached here.
         */
        Button tvTypeunit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNote = itemView.findViewById(R.id.tvNote);
            tvTypeunit = itemView.findViewById(R.id.tvTypeunit);
        }
    }
    /**
     * Keeps the new list's reference and forces a full redraw, which gives up per-row animations.
     */
    public void updateData(List<CheckListDataItem> newList) {
        this.checklistList = newList;
        notifyDataSetChanged();
    }
}
