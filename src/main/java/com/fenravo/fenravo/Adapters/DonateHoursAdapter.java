/*
 * Offers a single-choice list of hour and price options shown as radio buttons. selectedPosition
 * is the only record of the checked row, with -1 meaning no row is checked, and onBindViewHolder
 * applies it to every row. A click moves the selection, rebinds both the old and the new row, and
 * passes the chosen model to the listener. The list is passed in by the caller and held by
 * reference, and getData returns that same list.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.view.widget.RadioButtonLight;
import com.fenravo.fenravo.Model.HourPriceModel;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class DonateHoursAdapter extends RecyclerView.Adapter<DonateHoursAdapter.ViewHolder> {
    ArrayList<HourPriceModel> hourPrice;
    private int selectedPosition = -1;
    OnDonateSelectedListener onDonateSelectedListener;
    Context context;

    public interface OnDonateSelectedListener {
        void onDonate(HourPriceModel hourPriceModel);
    }


    public DonateHoursAdapter(Context context, ArrayList<HourPriceModel> hourPrice, OnDonateSelectedListener onDonateSelectedListener) {
        this.hourPrice = hourPrice;
        this.onDonateSelectedListener = onDonateSelectedListener;
        this.context=context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        RadioButtonLight select_rb;

        public ViewHolder(View view) {
            super(view);
            select_rb = itemView.findViewById(R.id.hours);
            price = itemView.findViewById(R.id.price);
        }
    }


    /**
     * Override initialising the recyclerview viewholder:
     * - choose an item layout to be the view in every holder reference in list
     */

    @Override
    public DonateHoursAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_donate_price, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final DonateHoursAdapter.ViewHolder holder, int position) {
        // Each row shows the hour count with the educational-hour label and the price with the
        // currency label, each joined by a space.
        HourPriceModel pricingModel = hourPrice.get(holder.getAdapterPosition());
        holder.select_rb.setText(pricingModel.getHour() + " " + context.getString(R.string.educational_hour));
        holder.price.setText(pricingModel.getPrice() + " " + context.getString(R.string.sar));

        // The checked state is set in both branches because holders are recycled; a recycled row
        // would otherwise keep its last radio state.
        if(selectedPosition == holder.getAdapterPosition()){
            holder.select_rb.setChecked(true);
        }else{
            holder.select_rb.setChecked(false);
        }

        //Handle on item selected to the plan
        holder.select_rb.setOnClickListener(view -> {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The previously selected row is rebound first so its button unchecks, and then
                // the new index is stored and its row rebound to show the check.
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);
                if (onDonateSelectedListener != null) {
                    // The model is the one captured when this row was bound.
                    onDonateSelectedListener.onDonate(pricingModel);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return hourPrice.size();
    }

    public ArrayList<HourPriceModel> getData() {
        return hourPrice;
    }

    public void ClearChecked() {
        // Resetting to -1 and refreshing every row unchecks all the buttons.
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
