/*
 * Shows surahs as selectable rows. Each row is titled with its transliterated or original name and
 * tinted by whether it is in a selection set shared with the caller. Selection is keyed by surah
 * index, not adapter position, so it survives swapData. Taps are forwarded through
 * SelectedITemClicks; only selectAll changes the set here, so the caller must update it for single
 * taps.
 */
package com.fenravo.fenravo.Adapters;

import android.annotation.SuppressLint;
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

import com.fenravo.common.Model.Surah;
import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SurahAdapter extends RecyclerView.Adapter<SurahAdapter.ItemViewHolder> {

    List<Surah> surahsList;
    String lang;
    SelectedITemClicks selectedITemClicks;
    /**
     * Owned by the caller and changed in place, so the caller sees every change made here.
     */
    Set<Integer> selectedSurahs;

    public interface SelectedITemClicks {
        void onItemSelected(int position, Surah surah);

        void onSelectionChanged(int selectedCount, int totalCount);
    }

    public SurahAdapter(List<Surah> surahsList, Set<Integer> selectedSurahs, SelectedITemClicks selectedITemClicks, String lang) {
        this.surahsList = surahsList;
        this.selectedITemClicks = selectedITemClicks;
        this.lang = lang;
        this.selectedSurahs = selectedSurahs;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_divider_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SurahAdapter.ItemViewHolder holder, int position) {
        holder.bind(surahsList.get(position));
        // Reads the position at tap time, so a row moved since binding still reports its current
        // position and surah.
        holder.titleTv.setOnClickListener(view -> selectedITemClicks.onItemSelected(holder.getBindingAdapterPosition(), surahsList.get(holder.getBindingAdapterPosition())));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectAll(boolean isSelectAll) {
        selectedSurahs.clear();
        if (isSelectAll) {
            for (Surah surah : surahsList) {
                selectedSurahs.add(surah.getIndex());
            }
        }
        // A full rebind is needed because the tint of every row may have changed.
        notifyDataSetChanged();
        if (selectedITemClicks != null) {
            selectedITemClicks.onSelectionChanged(selectedSurahs.size(), surahsList.size());
        }
    }

    public boolean isAllSelected() {
        // The emptiness check stops an empty list from counting as all selected, since 0 == 0.
        return selectedSurahs.size() == surahsList.size() && !surahsList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return surahsList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void swapData(ArrayList<Surah> list) {
        // The selection set is kept, so indexes from the old list stay selected when they also
        // appear in the new one.
        this.surahsList = list;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView selectionIv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            selectionIv = itemView.findViewById(R.id.selection_iv);
        }

        public void bind(Surah item) {
            // Any lang other than exactly "en", null included, shows getName.
            titleTv.setText("en".equals(lang) ? item.getTname() : item.getName());
            ImageViewCompat.setImageTintList(selectionIv, ColorStateList.valueOf(selectedSurahs.contains(item.getIndex()) ? ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary) : ContextCompat.getColor(itemView.getContext(), R.color.white)));
        }
    }
}
