/*
 * Lists upcoming recurring donation renewals, one row each. Each row shows the frequency, the
 * amount followed by the sar string, the donated hours, the start date and the next deduction
 * date. Tapping the row or its options icon toggles a cancel panel, and tapping that panel passes
 * the row's payment transaction id to the listener. The adapter keeps the caller's list itself,
 * and addNewData appends to it in place before a full refresh.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.UpcommingRenewalData;
import com.fenravo.fenravo.R;

import java.util.List;
import java.util.Locale;

public class RecurringDonationsAdapter extends RecyclerView.Adapter<RecurringDonationsAdapter.ViewHolder>{
    List<UpcommingRenewalData> upcommingRenewalItems;
    Context context;
    OnCancelClickListener onCancelClickListener;

    /**
     * The list is kept as given, not copied. The context is used to resolve strings while binding.
     */
    public RecurringDonationsAdapter(List<UpcommingRenewalData> upcommingRenewalItems, Context context,OnCancelClickListener onCancelClickListener) {
        this.upcommingRenewalItems = upcommingRenewalItems;
        this.context = context;
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recurring_donate_item, parent, false);
        return new ViewHolder(view);

    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A row starts with its cancel panel closed, whatever the recycled holder showed. The
        // options icon and the whole row both toggle the panel between shown and hidden.
        holder.cancelLayout.setVisibility(View.GONE);
        holder.optionsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.cancelLayout.getVisibility()==View.VISIBLE)
                    holder.cancelLayout.setVisibility(View.GONE);
                else
                    holder.cancelLayout.setVisibility(View.VISIBLE);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.cancelLayout.getVisibility()==View.VISIBLE)
                    holder.cancelLayout.setVisibility(View.GONE);
                else
                    holder.cancelLayout.setVisibility(View.VISIBLE);
            }
        });
        holder.cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at this bind. This works because every bind replaces
                // the listener, but it is still the old position if rows move without a rebind.
                onCancelClickListener.onCancelClick(upcommingRenewalItems.get(position).getPaymentTransactionId());

            }
        });

        // Only weekly, daily and monthly set the label. Any other value leaves whatever text the
        // recycled holder had, and a null type throws NullPointerException from the string switch.
        switch (upcommingRenewalItems.get(position).getRenewalType())
        {

            case "weekly":
                holder.status.setText(context.getString(R.string.weekly_donation));
                break;
            case "daily":
                holder.status.setText(context.getString(R.string.daily));
                break;
            case "monthly":
                holder.status.setText(context.getString(R.string.monthly));
                break;
        }

        // A remainder of 0 from %1 means no fractional part. For example, 50.0 prints as "50" with
        // %.0f in the US locale, while 12.5 falls to the default double text, "12.5".
        if(upcommingRenewalItems.get(position).getDonationAmount()%1==0)
            holder.amount_txt.setText(String.format(Locale.US,"%.0f",upcommingRenewalItems.get(position).getDonationAmount())+" "+context.getString(R.string.sar));
        else
            holder.amount_txt.setText(upcommingRenewalItems.get(position).getDonationAmount()+" "+context.getString(R.string.sar));
        // Empty-string concatenation turns the hours value into text, so setText is not given a
        // number.
        holder.donationHoursTx.setText(upcommingRenewalItems.get(position).getDonatedHours()+"");
        // Keeps only the text before the first "T", so an ISO-style timestamp shows just its date
        // part. A string with no "T" is shown whole.
        holder.date_txt. setText(upcommingRenewalItems.get(position).getDate().split("T")[0]);
        holder.nextDeductionDateTx. setText(upcommingRenewalItems.get(position).getNextRenewalDate().split("T")[0]);

    }



    @Override
    public int getItemCount() {
        return upcommingRenewalItems.size();
    }


    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     * Then it redraws all rows.
     */
    public void addNewData(List<UpcommingRenewalData> data) {
        upcommingRenewalItems.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Holds the row's views. The cancel panel starts hidden at every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView optionsIv;
        LinearLayout cancelLayout;
        TextView status,amount_txt,date_txt;
        TextViewUniqueLight donationHoursTx,nextDeductionDateTx;
        public ViewHolder(View itemView) {
            super(itemView);
            optionsIv = itemView.findViewById(R.id.options_iv);
            cancelLayout = itemView.findViewById(R.id.cancel_layout);
            status = itemView.findViewById(R.id.status);
            amount_txt = itemView.findViewById(R.id.amount_txt);
            donationHoursTx = itemView.findViewById(R.id.donation_hours_txt);
            date_txt = itemView.findViewById(R.id.date_txt);
            nextDeductionDateTx = itemView.findViewById(R.id.next_deduction_date_txt);


        }


    }
    /**
     * Receives the payment transaction id of the row whose cancel panel was tapped.
     */
    public interface OnCancelClickListener{
        void onCancelClick(String trx_id);
    }

}
