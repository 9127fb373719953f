/*
 * Shows a user's package history, one row per package, with a line about expiry, the package size,
 * the date it was bought or received, and an auto-renew switch. Rows are appended with addNewData
 * and never removed here. Row taps and switch flips go to a PackageHistoryListener; a flip first
 * writes the new renewable flag into the package, and changePackageRenewStatus lets the caller
 * invert that flag again and redraw one row.
 */
package com.fenravo.fenravo.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryPackageAdapter extends RecyclerView.Adapter<HistoryPackageAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<CurrentPackages> packages;
    /**
     * Today's date as yyyy-MM-dd, fixed when the adapter is built, so day counts stay relative to
     * that day for as long as the adapter lives.
     */
    private final String currentdate;
    PackageHistoryListener packageHistoryListener;

    public HistoryPackageAdapter(Context context, PackageHistoryListener packageHistoryListener) {
        this.context = context;
        this.packages = new ArrayList<>();
        currentdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        this.packageHistoryListener = packageHistoryListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CurrentPackages data = packages.get(position);
        long difference_In_Days = Utils.getDifferentDays(currentdate, data.getExpiredAt());
        // A frozen package shows the frozen label whatever its expiry. Otherwise the day count
        // picks the text: above zero the count itself sits between the you_have and
        // days_left_until_renewal strings (5 days gives 5), exactly zero puts
        // Utils.RemainTimeOfDay there instead, and below zero shows expired_at with the formatted
        // expiry.
        if (data.isFreezed()) {
            holder.tv_days_left.setText(context.getString(R.string.freezed_package));
        } else if (difference_In_Days > 0) {
            holder.tv_days_left.setText(context.getResources().getString(R.string.you_have) + " " + Utils.getDifferentDays(currentdate, data.getExpiredAt()) + " " + context.getResources().getString(R.string.days_left_until_renewal));
        } else if (difference_In_Days == 0) {
            holder.tv_days_left.setText(context.getResources().getString(R.string.you_have) + " " + Utils.RemainTimeOfDay() + " " + context.getResources().getString(R.string.days_left_until_renewal));
        } else {
            holder.tv_days_left.setText(context.getResources().getString(R.string.expired_at) + " " + Utils.getDateTimeFormat(context, data.getExpiredAt()));
        }
        holder.tv_package_name.setText(data.getPackageName());
        // Unlimited packages show only the duration in months; others join balance minutes and
        // months with a single backslash, so 300 minutes over 3 months reads "300 <minutes>\3
        // <month>" with the localised words.
        if (data.isUnlimited()) {
            holder.tv_package_type.setText(data.getDurationMonths() + " " + context.getResources().getString(R.string.month));
        } else {
            holder.tv_package_type.setText(data.getBalanceMinutes() + " " + context.getResources().getString(R.string.minutes) + "\\" + data.getDurationMonths() + " " + context.getResources().getString(R.string.month));
        }
        // Only the exact type string Transferred gets the received-date label; every other type
        // gets the purchased-date label.
        if (data.getType().equals("Transferred")) {
            holder.tv_date_type.setText(context.getResources().getString(R.string.the_package_received_date));
        } else {
            holder.tv_date_type.setText(context.getResources().getString(R.string.the_package_purchased_date));
        }
        // Keeps the text before the first 'T', the date part of an ISO-style timestamp.
        holder.tv_package_date.setText(data.getCreatedAt().split("T")[0]);

        holder.itemView.setOnClickListener(view -> packageHistoryListener.onPackageClicked(packages.get(holder.getBindingAdapterPosition())));
        // The old listener is cleared before setChecked, because on a recycled holder it would
        // otherwise fire for the previous row's package and report a change the user never made.
        holder.scRenew.setOnCheckedChangeListener(null);
        holder.renewPackageGroup.setVisibility(data.isShowToggel() ? View.VISIBLE : View.GONE);
        holder.scRenew.setChecked(data.isRenewable());
        holder.scRenew.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The position is read at toggle time so the flag lands on the package the row
            // currently shows, and it is written before the listener is told.
            packages.get(holder.getBindingAdapterPosition()).setRenewable(isChecked);
            packageHistoryListener.onSwitchChanged(holder.getBindingAdapterPosition());
        });
    }

    public ArrayList<CurrentPackages> getData() {
        return packages;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public void addNewData(ArrayList<CurrentPackages> currentPackages){
        packages.addAll(currentPackages);
        notifyDataSetChanged();
    }

    public void changePackageRenewStatus(int position) {
        // NO_POSITION, which getBindingAdapterPosition returns for a row no longer bound, is
        // ignored. Otherwise the flag is inverted and the row rebound; the rebind sets the switch
        // with its listener detached, so no further onSwitchChanged follows.
        if (position == RecyclerView.NO_POSITION)return;
        packages.get(position).setRenewable(!packages.get(position).isRenewable());
        notifyItemChanged(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextViewUniqueLight tv_package_name;
        private final TextViewUniqueLight tv_package_type;
        private final TextViewUniqueLight tv_days_left;
        private final TextViewUniqueLight tv_date_type;
        private final TextViewUniqueLight tv_package_date;
        SwitchCompat scRenew;
        Group renewPackageGroup;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            tv_package_type = itemView.findViewById(R.id.tv_package_type);
            tv_days_left = itemView.findViewById(R.id.tv_days_left);
            tv_date_type = itemView.findViewById(R.id.tv_date_type);
            tv_package_date = itemView.findViewById(R.id.tv_package_date);
            renewPackageGroup = itemView.findViewById(R.id.renew_package_group);
            scRenew = itemView.findViewById(R.id.renew_package_switch);
        }
    }

    public interface PackageHistoryListener {
        void onSwitchChanged(int position);
        void onPackageClicked(CurrentPackages packageModel);
    }
}
