/*
 * Pages through a list of CurrentPackages in a ViewPager, one card per entry. instantiateItem
 * inflates a card, adds it to the container and returns the card view itself as the page key,
 * which is why isViewFromObject compares by identity and destroyItem removes that object as a
 * View. Each card shows an end date, then either an unlimited label or the remaining minutes, and
 * a repay button that logs an event and hands the package to the listener given at construction.
 */
package com.fenravo.fenravo.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {
    private final Context context;
    private OldPaymentSelectionListener oldPaymentSelectionListener;
    private final ArrayList<CurrentPackages> currentPackagesList;

    public CustomPagerAdapter(Context context, ArrayList<CurrentPackages> currentPackagesList, OldPaymentSelectionListener oldPaymentSelectionListener)
    {
        this.context = context;
        this.currentPackagesList = currentPackagesList;
        this.oldPaymentSelectionListener = oldPaymentSelectionListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        // The card is inflated without attaching and then added explicitly, so it is attached
        // exactly once and the same view can be returned as the page key.
        @SuppressLint("ResourceType") ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.current_packages_item_card,container,false);
        container.addView(viewGroup);

        ViewHolder viewHolder = new ViewHolder(viewGroup);

        // The end date is the creation date plus the duration in months. Concatenating with ""
        // turns whatever addMonthsToDate returns into text.
        viewHolder.tvDate.setText(""+ Utils.addMonthsToDate(currentPackagesList.get(position).getCreatedAt(),currentPackagesList.get(position).getDurationMonths()));
        // Unlimited packages show the unlimited label as the remainder, and the details show only
        // the duration, such as "3 month" from the resource string.
        if (currentPackagesList.get(position).isUnlimited()) {
            viewHolder.tvRemaining.setText(context.getResources().getString(R.string.Unlimited));
            viewHolder.tvPackageDetails.setText(currentPackagesList.get(position).getDurationMonths() + " " + context.getResources().getString(R.string.month));
        } else {
            // Details read balance, then duration, joined by a single backslash (the literal
            // "\\"), as in "600 minutes\3 month". The remainder is balance minus consumed, for
            // example 600 − 150 = 450, formatted by parseMinutesToMMss.
            viewHolder.tvPackageDetails.setText(currentPackagesList.get(position).getBalanceMinutes() + " " + context.getResources().getString(R.string.minutes) + "\\" + currentPackagesList.get(position).getDurationMonths() + " " + context.getResources().getString(R.string.month));
            viewHolder.tvRemaining.setText(""+Utils.parseMinutesToMMss(currentPackagesList.get(position).getBalanceMinutes() - currentPackagesList.get(position).getConsumedMinutes()));
        }
        // The click handler captures the page position and reads the list entry at that index when
        // tapped, not when the card was built.
        viewHolder.btnRepay.setOnClickListener(v->{
            Logger.logEvent(context,"RepurchasePackage","name",currentPackagesList.get(position).getPackageName());
            oldPaymentSelectionListener.onOldPackageSelected(currentPackagesList.get(position));
        });
        return viewGroup;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return currentPackagesList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        return view == object;
    }

    /**
     * Callback for the repay button; it receives the package shown on the tapped card.
     */
    public interface OldPaymentSelectionListener
    {
        void onOldPackageSelected(CurrentPackages currentPackages);
    }

    /**
     * A plain holder created fresh in each instantiateItem call just to look up the card's views;
     * it is not kept or reused.
     */
    private class ViewHolder
    {
        private final TextViewUniqueLight tvRemaining,tvPackageDetails,tvDate;
        private final TextViewCalibriBold tvRefund;
        private final ButtonUniqueLight btnRepay;

        public ViewHolder(View itemView)
        {
            tvRemaining = itemView.findViewById(R.id.tv_remaining);
            tvPackageDetails = itemView.findViewById(R.id.tv_package_detail);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvRefund = itemView.findViewById(R.id.tv_refund);
            btnRepay = itemView.findViewById(R.id.btn_repay);
        }
    }
}
