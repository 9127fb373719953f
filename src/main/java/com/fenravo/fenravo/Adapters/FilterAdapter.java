/*
 * Shows a list of filter options as toggle buttons whose look follows each FilterModel's selected
 * flag. onBindViewHolder paints a row from the model, and a tap flips both the button's look and
 * the model's flag, so the list returned by getData carries the user's choices. The adapter holds
 * the caller's list itself rather than a copy, so a caller that keeps that list also sees these
 * flag changes.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.FilterModel;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Context context;
    /**
     * Replaced wholesale by setData; this is the list the click handler writes selection flags
     * into.
     */
    ArrayList<FilterModel> filterList;

    public FilterAdapter(Context context, ArrayList<FilterModel> filterList) {
        this.context = context;
        this.filterList = filterList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_filter_button, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Swaps in the new list and redraws every row, since no finer change information is given.
     */
    public void setData(ArrayList<FilterModel> list) {
        filterList = list;
        notifyDataSetChanged();
    }

    public ArrayList<FilterModel> getData() {
        return filterList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterModel filterModel = filterList.get(position);

        // Selected rows get the primary drawable with white text, unselected rows the white
        // drawable with primary-coloured text; one branch or the other always runs, so a recycled
        // view never keeps its old look.
        if(filterModel.isSelected()){
            holder.tvFilter.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_primary_button));
            holder.tvFilter.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        else {
            holder.tvFilter.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_white_button));
            holder.tvFilter.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        holder.tvFilter.setText(filterModel.getName());

        holder.tvFilter.setOnClickListener(v -> {
            // The current state is read from the button's look rather than the model: a background
            // sharing a constant state with custom_white_button counts as unselected and is
            // switched on, anything else is switched off.
            if (holder.tvFilter.getBackground().getConstantState() == context.getResources().getDrawable(R.drawable.custom_white_button).getConstantState()) {
                holder.tvFilter.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_primary_button));
                holder.tvFilter.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                filterList.get(position).setSelected(true);
            } else {
                holder.tvFilter.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.custom_white_button));
                holder.tvFilter.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                filterList.get(position).setSelected(false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextViewCalibriBold tvFilter;

        public ViewHolder(View v) {
            super(v);
            tvFilter = v.findViewById(R.id.tv_filter);
        }
    }
}
