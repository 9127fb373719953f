/*
 * Fills a RecyclerView with a fixed twelve rows of page choices, labelled quarter, haf and then
 * the numbers 1 to 10. Tapping a row's title sends that row's current adapter position to the
 * SelectedITemClicks callback given to the constructor.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.fenravo.R;

public class PathPagesAdapter extends RecyclerView.Adapter<PathPagesAdapter.ItemViewHolder> {

    /**
     * The callback receives the adapter position (0 to 11), not the number shown on the row.
     */
    public interface SelectedITemClicks {
        void onItemSelected(int pos);
    }

    SelectedITemClicks selectedITemClicks;

    public PathPagesAdapter(SelectedITemClicks selectedITemClicks) {
        this.selectedITemClicks = selectedITemClicks;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(position);
        holder.titleTv.setOnClickListener(view -> {
            // The position is read when the click happens, not taken from the bind argument, so it
            // follows the holder if rows shift; RecyclerView returns NO_POSITION (-1) for a holder
            // that is no longer bound.
            selectedITemClicks.onItemSelected(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at twelve to match the labels bind produces.
        return 12;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        ImageView selectionIv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            selectionIv = itemView.findViewById(R.id.selection_iv);
        }

        /**
         * Position 0 maps to quarter and 1 to haf; every later position shows position minus one,
         * so position 2 shows "1" and position 11 shows "10".
         */
        public void bind(int position) {
            if (position == 0) {
                titleTv.setText(itemView.getContext().getString(R.string.quarter));
            } else if (position == 1) {
                titleTv.setText(itemView.getContext().getString(R.string.haf));
            } else {
                titleTv.setText(String.valueOf(position - 1));
            }
        }
    }
}
