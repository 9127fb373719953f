/*
 * Lists arbitrary objects as text rows and reports the tapped row's index to a SelectedITemClicks
 * listener. Each row shows the item's toString(). The click handler reads the holder's position at
 * tap time, not at bind time, so the reported index stays current after items move.
 */
package com.fenravo.common.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.R;
import com.fenravo.common.callBacks.SelectedITemClicks;

import java.util.ArrayList;
import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.ItemViewHolder> {

    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    List<Object> items = new ArrayList<>();
    SelectedITemClicks itemClickListener;

    public TextItemAdapter(List<Object> items, SelectedITemClicks itemClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_selection_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
        holder.tvItem.setOnClickListener(view -> {
            // getBindingAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder is
            // no longer bound when the tap arrives.
            itemClickListener.selectedItemPosition(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvItem;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            tvItem = itemView.findViewById(R.id.item_text_tv);
        }

        public void bind(Object item) {
            // A null item throws NullPointerException here.
            tvItem.setText(item.toString());
        }
    }
}
