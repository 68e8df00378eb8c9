/*
 * Lists SwpModel titles one per row and reports a tap on a row's button to the OnSwpClickListener
 * with that row's model; the list is held by reference, so changes to it need the adapter's notify
 * methods.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.SwpModel;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class SwpAdapter extends RecyclerView.Adapter<SwpAdapter.ViewHolder> {

    private Context context;
    private List<SwpModel> swpList;
    /**
     * May be null, in which case the button does nothing.
     */
    private OnSwpClickListener listener;

    public interface OnSwpClickListener {
        void onSwpClick(SwpModel swp);
    }


    public SwpAdapter(Context context, List<SwpModel> swpList, OnSwpClickListener listener) {
        this.context = context;
        this.swpList = swpList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_swp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SwpModel swp = swpList.get(position);
        holder.tvName.setText(swp.getTitle());

        // Only the button triggers the callback, not the whole row; the listener is replaced on
        // each bind so a recycled holder reports its current item.
        holder.btnRole.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwpClick(swp);
            }
        });
    }


    @Override
    public int getItemCount() {
        return swpList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvName;
        MaterialButton btnRole;

        /**
         * Looks up the title and button once per holder so binding avoids repeated findViewById
         * calls.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            btnRole = itemView.findViewById(R.id.btnRole);
        }
    }
}
