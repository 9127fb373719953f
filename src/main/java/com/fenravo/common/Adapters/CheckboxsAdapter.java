package com.fenravo.common.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.CheckBoxModel;
import com.fenravo.common.R;

import java.util.ArrayList;

/**
 * One checkbox per entry, labelled with its value. Checking a box sets the entry's selected flag.
 * The list is kept by reference, so the caller may refill it and call notifyDataSetChanged.
 */
public class CheckboxsAdapter extends RecyclerView.Adapter<CheckboxsAdapter.CheckboxViewHolder> {

    private final ArrayList<CheckBoxModel> items;

    public CheckboxsAdapter(ArrayList<CheckBoxModel> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public CheckboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_checkbox_item, parent, false);
        return new CheckboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckboxViewHolder holder, int position) {
        CheckBoxModel item = items.get(position);
        // The old listener is removed first, so setting the recycled box's state does not write
        // into another entry.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(item.getValue());
        holder.checkBox.setChecked(item.isSelected());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setSelected(isChecked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CheckboxViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;

        CheckboxViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_item_cb);
        }
    }
}
