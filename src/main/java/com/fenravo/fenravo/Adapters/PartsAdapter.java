/*
 * Lists integer parts as rows titled with the R.string.juz format, each with an icon tinted
 * colorPrimary when its number is in selectedParts and white otherwise. Tapping a title toggles
 * that number in the set, rebinds the row, and reports the item and the new selected and total
 * counts to SelectedItemClicks; selectAll replaces the whole selection. The set given to the
 * constructor is kept as is, not copied, so the caller sees every change.
 */
package com.fenravo.fenravo.Adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PartsAdapter extends RecyclerView.Adapter<PartsAdapter.ItemViewHolder> {

    ArrayList<Integer> parts;
    SelectedItemClicks selectedItemClicks;
    Set<Integer> selectedParts;

    public PartsAdapter(ArrayList<Integer> parts,
                        SelectedItemClicks selectedItemClicks,
                        Set<Integer> selectedParts) {
        this.parts = parts;
        this.selectedItemClicks = selectedItemClicks;
        // A null set is replaced with a new empty HashSet, so contains and add never hit null, but
        // the caller then has no reference to the selection.
        this.selectedParts = selectedParts == null ? new HashSet<>() : selectedParts;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.title_divider_layout, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        Integer item = parts.get(position);

        holder.bind(item);

        // For example, tapping 3 while the set is {1, 3} leaves {1}, rebinds that row, then
        // reports onItemSelected(3, false) and onSelectionChanged(1, parts.size()).
        holder.titleTv.setOnClickListener(v -> {
            if (selectedParts.contains(item))
                selectedParts.remove(item);
            else
                selectedParts.add(item);

            notifyItemChanged(position);

            if (selectedItemClicks != null) {
                selectedItemClicks.onItemSelected(item,
                        selectedParts.contains(item));
                selectedItemClicks.onSelectionChanged(selectedParts.size(), parts.size());
            }

        });
    }

    @Override
    public int getItemCount() {
        return parts.size();
    }

    /**
     * The selection is left as it was, so numbers missing from the new list stay in selectedParts
     * and still count in its size.
     */
    public void swapData(ArrayList<Integer> parts) {
        this.parts = parts;
        notifyDataSetChanged();
    }

    /**
     * Clearing first means false empties the selection and true makes it exactly the current
     * parts; every row is rebound and the new counts are reported.
     */
    public void selectAll(boolean selectAll) {
        selectedParts.clear();
        if (selectAll)
            selectedParts.addAll(parts);

        notifyDataSetChanged();
        if (selectedItemClicks != null)
            selectedItemClicks.onSelectionChanged(selectedParts.size(), parts.size());
    }

    public boolean isAllSelected() {

        // Compares sizes only, and an empty list never counts as all selected. For example, 30
        // parts with 30 selected gives true, while no parts and no selection gives false even
        // though both sizes are 0.
        return selectedParts.size() == parts.size() && !parts.isEmpty();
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
         * The tint is chosen again on every bind, so a recycled holder never keeps the color of
         * its previous item.
         */
        public void bind(Integer item) {

            titleTv.setText(itemView.getContext()
                    .getString(R.string.juz, item.toString()));

            int color = ContextCompat.getColor(itemView.getContext(), R.color.white);

            if (selectedParts.contains(item))
                color = ContextCompat.getColor(itemView.getContext(),
                        R.color.colorPrimary);


            ImageViewCompat.setImageTintList(selectionIv,
                    ColorStateList.valueOf(color));


        }
    }

    public interface SelectedItemClicks {
        void onItemSelected(int item, boolean isSelected);

        void onSelectionChanged(int selected, int total);
    }
}
