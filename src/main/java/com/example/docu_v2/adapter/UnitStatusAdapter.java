/*
 * Shows one mixed list in which shift header rows and unit rows are told apart by ItemUnit's type.
 * getItemViewType passes that type to onCreateViewHolder, which picks the layout, and to
 * ViewHolder, which looks up only that layout's views; onBindViewHolder branches on the same type.
 * Unit rows show the code, the checklist status, a Glide-loaded image and a background color
 * parsed from the unit's color string.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.docu_v2.R;
import com.example.docu_v2.model.ItemUnit;
import com.example.docu_v2.model.UnitStatusModel;

import java.util.List;

public class UnitStatusAdapter extends RecyclerView.Adapter<UnitStatusAdapter.ViewHolder> {

    private Context context;
    private List<ItemUnit> list;

    public UnitStatusAdapter(Context context, List<ItemUnit> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Any type other than TYPE_SHIFT gets the unit layout.
        if (viewType == ItemUnit.TYPE_SHIFT) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_shift, parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_unit_status, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    /**
     * RecyclerView reuses a holder only for rows of the same view type, so a shift holder, whose
     * unit fields stay null, is never bound to a unit row.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ItemUnit item = list.get(position);

        if (item.getType() == ItemUnit.TYPE_SHIFT) {
            holder.textShift.setText(item.getTitle());
        } else {

            // The typeface and visibility are reset because the holder may come from an earlier
            // unit row.
            holder.txtUnitCode.setTypeface(null, Typeface.NORMAL); // reset default
            holder.imgUnit.setVisibility(View.VISIBLE);
            holder.txtStatusChecklist.setVisibility(View.VISIBLE);

            UnitStatusModel unit = item.getUnit();

            holder.txtUnitCode.setText(unit.getUnitCode());
            holder.txtStatusChecklist.setText(unit.getStatusChecklist());

            // The placeholder is shown until the image at unit.getImage() loads.
            Glide.with(context)
                    .load(unit.getImage())
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(holder.imgUnit);

            // Cleared first so a recycled holder drops the previous row's color; a string
            // parseColor cannot read, such as "not-a-color", throws and leaves the background
            // transparent.
            holder.imgUnit.setBackgroundColor(Color.TRANSPARENT);
            if (unit.getColor() != null && !unit.getColor().isEmpty()) {
                try {
                    holder.imgUnit.setBackgroundColor(Color.parseColor(unit.getColor()));
                } catch (IllegalArgumentException e) {
                    holder.imgUnit.clearColorFilter();
                }
            } else {
                holder.imgUnit.clearColorFilter();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps in the new list object rather than copying it, so later changes to newList also need a
     * notify call.
     */
    public void updateList(List<ItemUnit> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // shift
        TextView textShift;
        // unit
        ImageView imgUnit;
        TextView txtUnitCode;
        TextView txtStatusChecklist;
        int viewType;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            if (viewType == ItemUnit.TYPE_SHIFT) {
                textShift = itemView.findViewById(R.id.textShift);
            } else {
                imgUnit = itemView.findViewById(R.id.imgUnit);
                txtUnitCode = itemView.findViewById(R.id.txtUnitCode);
                txtStatusChecklist = itemView.findViewById(R.id.txtStatusChecklist);
            }
        }
    }
}
