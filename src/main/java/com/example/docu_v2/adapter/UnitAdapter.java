/*
 * Shows UnitItem rows as a header with the unit code, followed by the labelled code, type, unit
 * and chassis serial numbers, hour meter and a fixed status text. updateList replaces the contents
 * of the stored list in place and refreshes every row.
 */
package com.example.docu_v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.UnitItem;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {

    /**
     * The same list object the caller passed in; updateList clears and refills it, so the caller's
     * list changes too.
     */
    private List<UnitItem> unitList;

    public UnitAdapter(List<UnitItem> unitList) {
        this.unitList = unitList;
    }

    @NonNull
    @Override
    public UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unit, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
        UnitItem unit = unitList.get(position);

        holder.tvHeader.setText(unit.getUnitCode());
        holder.tvCode.setText("Unit Code: " + unit.getUnitCode());
        holder.tvTypeUnit.setText("Type-Unit: " + unit.getTypeUnit());
        holder.tvNumberUnit.setText("Serial Number Unit: " + unit.getSerialNumberUnit());
        holder.tvNumberChassis.setText("Serial Number Chassis: " + unit.getSerialNumberChassis());

        // hoursMeter nullable
        String hm = unit.getHoursMeter() == null ? "-" : unit.getHoursMeter();
        holder.tvHourMeter.setText("Hour Meter: " + hm);

        // status selalu teks default
        holder.tvStatus.setText("Available");
    }

    @Override
    public int getItemCount() {
        return unitList.size();
    }

    /**
     * newList must be a different object from the stored list, since clear runs first and would
     * empty it before addAll reads it; notifyDataSetChanged then rebinds all visible rows.
     */
    public void updateList(List<UnitItem> newList) {
        unitList.clear();
        unitList.addAll(newList);
        notifyDataSetChanged();
    }

    static class UnitViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeader;
        TextView tvCode;
        TextView tvTypeUnit;
        TextView tvNumberUnit;
        TextView tvNumberChassis;
        TextView tvHourMeter;
        TextView tvStatus;

        /**
         * Each field is looked up once here so binding only sets text.
         */
        UnitViewHolder(@NonNull View itemView) {
            super(itemView);

            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvCode = itemView.findViewById(R.id.tvCode);
            tvTypeUnit = itemView.findViewById(R.id.tvTypeUnit);
            tvNumberUnit = itemView.findViewById(R.id.tvNumberUnit);
            tvNumberChassis = itemView.findViewById(R.id.tvNumberChassis);
            tvHourMeter = itemView.findViewById(R.id.tvHourMeter);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
