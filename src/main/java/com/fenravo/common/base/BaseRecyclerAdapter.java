package com.fenravo.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over its own list of items. Subclasses give the row layout and the holder; each row
 * is bound with the item at its position.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder<T>, T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    private ArrayList<T> data = new ArrayList<>();

    protected abstract VH getViewHolder(View view, int viewType);

    protected abstract int getLayout(int viewType);

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The adapter's own list, never null.
     */
    public ArrayList<T> getData() {
        return data;
    }

    /**
     * Shows a copy of newData in place of the current items; null shows nothing. The copy is made
     * first, so the adapter's own list may be passed in.
     */
    public void swapData(List<T> newData) {
        data = newData == null ? new ArrayList<>() : new ArrayList<>(newData);
        notifyDataSetChanged();
    }

    /**
     * Appends newData after the current items. Null adds nothing.
     */
    public void addNewData(List<T> newData) {
        if (newData == null) return;
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }
}
