/*
 * Shows a list of call options as buttons in a RecyclerView and reports the tapped entry's call
 * option to a listener. onCreateViewHolder inflates option_item, and the ViewHolder looks up its
 * optionName button once. onBindViewHolder then fills that button's label from the list and
 * attaches the click handler. The list is held as passed in, and getItemCount reads its size
 * directly, so changes to the list need a matching notify call before the view sees them.
 */
package com.fenravo.common.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.CallOptionModel;
import com.fenravo.common.R;
import com.fenravo.common.callBacks.OnCallOptionClickListener;
import com.fenravo.common.view.widget.ButtonCalibriBold;

import java.util.List;

public class CallOptionsAdapter extends RecyclerView.Adapter<CallOptionsAdapter.ViewHolder> {

    private final List<CallOptionModel> data;

    private final OnCallOptionClickListener onCallOptionClickListener;

    public CallOptionsAdapter(List<CallOptionModel> data, OnCallOptionClickListener onCallOptionClickListener) {
        this.data = data;
        this.onCallOptionClickListener = onCallOptionClickListener;
    }

    @NonNull
    @Override
    public CallOptionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.option_item , parent , false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallOptionsAdapter.ViewHolder holder, int position) {

        holder.optionName.setText(data.get(position).getName());

        // The lambda captures the position passed to this bind, so a tap reads whichever entry
        // sits at that index in data when it happens.
        holder.itemView.setOnClickListener(v ->
                onCallOptionClickListener.onOptionClicked(data.get(position).getCallOption()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ButtonCalibriBold optionName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The lookup runs once per holder, so rebinding a recycled row reuses the cached
            // button instead of searching the view tree again.
            optionName = itemView.findViewById(R.id.optionName);
        }
    }
}
