/*
 * Builds one page per current package for a swipeable pager: a circular minutes ring, a minutes
 * label, and a line about days left or the expiry time. instantiateItem inflates a page, adds it
 * to the container and returns the page itself as its key, which isViewFromObject checks by
 * identity and destroyItem removes. The stored user is read once at construction and decides
 * whether tapping the ring opens the balance report.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.view.packages.BalanceReportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeCurrentPackagesCustomPagerAdapter extends PagerAdapter {

    AppCompatImageView unlimited;
    private final Context mContext;
    /**
     * When true, the minutes number and word are hidden and the ring is drawn full.
     */
    Boolean isHideStudentMinutes;
    private final ArrayList<CurrentPackages> currentPackages;
    private final String currentDate;
    private final User user;

    public HomeCurrentPackagesCustomPagerAdapter(Context context, ArrayList<CurrentPackages> currentPackages, Boolean isHideStudentMinutes) {
        this.mContext = context;
        this.isHideStudentMinutes = isHideStudentMinutes;
        this.currentPackages = currentPackages;
        // Fixed at construction, so day counts are relative to the day the adapter was built.
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        user = AccountPreference.getUser();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.package_home_item, container, false);
        TextView tvMinutes = viewGroup.findViewById(R.id.tv_minutes);
        unlimited = viewGroup.findViewById(R.id.unlimited);
        TextViewUniqueLight tvMinuteWord = viewGroup.findViewById(R.id.tv_minute_word);
        TextViewCalibriBold tvMinutesRemaining = viewGroup.findViewById(R.id.tv_minutes_remaining);
        CircularProgressBar minutesProgressBar = viewGroup.findViewById(R.id.minutesProgressBar);

        // Hidden-minutes pages and unlimited pages both set max and progress to the balance, which
        // draws a full ring.
        if (isHideStudentMinutes) {
            tvMinutes.setVisibility(View.GONE);
            tvMinuteWord.setVisibility(View.GONE);
            minutesProgressBar.setProgressMax(currentPackages.get(position).getBalanceMinutes());
            minutesProgressBar.setProgress(currentPackages.get(position).getBalanceMinutes());
        } else {
            if (currentPackages.get(position).isUnlimited()) {
                unlimited.setVisibility(View.VISIBLE);
                // Records in shared preferences that an unlimited package was shown; this adapter
                // only ever writes true under this key.
                SharedPrefUtil.getSharedPref(mContext).write("isUnlimited", true);
                minutesProgressBar.setProgressMax(currentPackages.get(position).getBalanceMinutes());
                minutesProgressBar.setProgress(currentPackages.get(position).getBalanceMinutes());
                tvMinutes.setText(mContext.getResources().getString(R.string.Unlimited2));

                tvMinuteWord.setVisibility(View.GONE);
            } else {
                tvMinutes.setVisibility(View.VISIBLE);
                // Limited packages fill the ring by remaining over balance minutes, so 15
                // remaining of 60 fills a quarter; the number shown is Utils.parseMinutesToMMss of
                // the remaining minutes.
                minutesProgressBar.setProgress(currentPackages.get(position).getRemmainningMinutes());
                minutesProgressBar.setProgressMax(currentPackages.get(position).getBalanceMinutes());
                tvMinuteWord.setVisibility(View.VISIBLE);
                unlimited.setVisibility(View.GONE);
                tvMinuteWord.setText(mContext.getResources().getString(R.string.minutes));
                tvMinutes.setText("" + Utils.parseMinutesToMMss(currentPackages.get(position).getRemmainningMinutes()));
            }
        }

        Log.e("getShowPackagesBalance", String.valueOf(user != null ? user.getShowPackagesBalance() : null));

        // A positive day count fills package_days_left with the number, zero fills it with
        // Utils.RemainTimeOfDay, and a negative count shows expiry_at with the formatted expiry
        // time.
        if (Utils.getDifferentDays(currentDate, currentPackages.get(position).getExpiredAt()) > 0) {
            tvMinutesRemaining.setText(mContext.getResources().getString(R.string.package_days_left, String.valueOf(Utils.getDifferentDays(currentDate, currentPackages.get(position).getExpiredAt()))));
        } else if (Utils.getDifferentDays(currentDate, currentPackages.get(position).getExpiredAt()) == 0) {
            tvMinutesRemaining.setText(mContext.getResources().getString(R.string.package_days_left, Utils.RemainTimeOfDay()));
        } else {
            tvMinutesRemaining.setText(mContext.getResources().getString(R.string.expiry_at, Utils.getDateTimeFormat(mContext, currentPackages.get(position).getExpiredAt())));
        }

        // The ring opens the balance report unless the user has a parent and is not a dependent
        // manager; with no stored user it is clickable as well.
        if (user != null && user.getParent() != null && !user.isDependentManager()) {

        } else {
            minutesProgressBar.setOnClickListener(view -> BalanceReportActivity.start(mContext));
        }

        // PagerAdapter leaves adding the page to the container to instantiateItem, so it must
        // happen here before the page is returned.
        container.addView(viewGroup);
        return viewGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        Log.e("REM_MINUTES_DESTROY", "TRUE");
    }

    @Override
    public int getCount() {
        return currentPackages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
