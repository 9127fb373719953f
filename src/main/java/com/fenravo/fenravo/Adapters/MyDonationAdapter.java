/*
 * Lists the user's donations with amount, number of beneficiaries, date, benefit percentage as
 * text and as a progress bar, and a coloured status tag. The details button opens
 * DonateDetailsActivity with the donation's id under the extra key "id". addNewData appends to the
 * list passed at construction, which the adapter holds by reference rather than copying.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.DonationItem;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.donate.DonateDetailsActivity;

import java.util.List;

public class MyDonationAdapter extends RecyclerView.Adapter<MyDonationAdapter.ViewHolder> {

    List<DonationItem> donationItems;
    Context context;

    public MyDonationAdapter(Context context, List<DonationItem> donationItems) {
        this.donationItems = donationItems;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.donate_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DonationItem donationModel = donationItems.get(holder.getAdapterPosition());

        holder.amount_txt.setText(donationModel.getPaidAmount() + " " + context.getString(R.string.sar));
        // The people count is the size of the beneficiaries list, not a stored number.
        holder.people_txt.setText(donationModel.getBeneficiaries().size() + " " + context.getString(R.string.people));
        // Keeps the text before the first 'T', the date part of the timestamp.
        holder.date_txt.setText(donationModel.getCreatedAt().split("T")[0]);

        holder.Benefit_ratio.setText(donationModel.getBenefitPercentage() + " %");
        // New and current donations both get the yellow benefiting tag; consumed gets the green
        // completed tag.
        if (donationModel.getStatus().equals("new")) {
            holder.status.setTextColor(context.getColor(R.color.yellow));
            holder.status.setBackgroundResource(R.drawable.yellow_bg);
            holder.status.setText(context.getString(R.string.benefiting));
        } else if (donationModel.getStatus().equals("current")) {
            holder.status.setTextColor(context.getColor(R.color.yellow));
            holder.status.setBackgroundResource(R.drawable.yellow_bg);
            holder.status.setText(context.getString(R.string.benefiting));
        } else if (donationModel.getStatus().equals("consumed")) {
            holder.status.setTextColor(context.getColor(R.color.green));
            holder.status.setBackgroundResource(R.drawable.green_bg);
            holder.status.setText(context.getString(R.string.benefit_completed));
        }
        // The percentage is rounded to a whole number for the bar, so 66.5 shows as 67 and 66.4 as
        // 66.
        holder.donateProgressBar.setProgress(Math.round(donationModel.getBenefitPercentage().floatValue()));

        // The listener captures the donation bound this time, and each bind replaces it, so a tap
        // opens the donation the row currently shows.
        holder.donateDetails.setOnClickListener(view -> {

            Intent donateDetailsIntent = new Intent(context, DonateDetailsActivity.class);

            donateDetailsIntent.putExtra("id", donationModel.getId());
            context.startActivity(donateDetailsIntent);
        });

    }

    @Override
    public int getItemCount() {
        return donationItems.size();
    }

    public List<DonationItem> getData() {
        return donationItems;
    }

    /**
     * Appends to the existing items and redraws the whole list.
     */
    public void addNewData(List<DonationItem> list){
        donationItems.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView status, amount_txt, people_txt, date_txt;
        TextViewUniqueLight Benefit_ratio;
        ButtonUniqueLight donateDetails;
        ProgressBar donateProgressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            status = itemView.findViewById(R.id.status);
            amount_txt = itemView.findViewById(R.id.amount_txt);
            donateDetails = itemView.findViewById(R.id.donateDetails);
            people_txt = itemView.findViewById(R.id.people_txt);
            date_txt = itemView.findViewById(R.id.date_txt);
            Benefit_ratio = itemView.findViewById(R.id.Benefit_ratio);
            donateProgressBar = itemView.findViewById(R.id.donateProgressBar);
        }
    }
}
