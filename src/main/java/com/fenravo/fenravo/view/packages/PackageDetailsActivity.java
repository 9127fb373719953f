/*
 * Shows the details of one package passed in through the launching intent, and pages through that
 * package's consumption log. start() packs the package into the intent, and initViews() hands it
 * to the view model. initViews() then fills the minutes ring, the price, VAT and total lines, the
 * days left and the purchase date from it, sets up the log list and asks the view model for the
 * first page. Log pages arrive through the observer registered in initViewModelListeners() and are
 * appended to the adapter. Reaching the bottom of the scroll view raises the view model's page
 * number and requests the next page.
 */
package com.fenravo.fenravo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.ConsumedLogAdapter;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.PackageDetailsViewModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PackageDetailsActivity extends BaseMVVMActivity<PackageDetailsViewModel> {

    private RecyclerView rv_log;
    private ConsumedLogAdapter consumedLogAdapter;
    private NestedScrollView nestedScrollView;


    /**
     * The extra key "CURRENT_PACKAGE" must match the key read in initViews(), where the package is
     * read back with getSerializableExtra, so CurrentPackages travels as a Serializable.
     */
    public static void start(Context context, CurrentPackages currentPackages) {
        Intent intent = new Intent(context, PackageDetailsActivity.class);
        intent.putExtra("CURRENT_PACKAGE", currentPackages);
        context.startActivity(intent);
    }

    @Override
    protected Class<PackageDetailsViewModel> getViewModelClass() {
        return PackageDetailsViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_package_details;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Logger.logEvent(this, "oldPackageDetails");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.package_details);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.backAction));
        nestedScrollView = findViewById(R.id.nestedScrollView);
        TextViewCalibriBold tv_minutes = findViewById(R.id.tv_minutes);
        TextViewCalibriBold tv_minutes_remaining = findViewById(R.id.tv_minutes_remaining);
        CircularProgressBar minutesProgressBar = findViewById(R.id.minutesProgressBar);
        ConstraintLayout report_layout = findViewById(R.id.report_layout);
        TextViewUniqueLight tv_9 = findViewById(R.id.tv_9);
        TextViewUniqueLight tv_minutesWords = findViewById(R.id.tv_minutesWords);
        rv_log = findViewById(R.id.rv_log);
        TextViewUniqueLight tv_package_name = findViewById(R.id.tv_package_name);
        TextViewUniqueLight tv_package_type = findViewById(R.id.tv_package_type);
        TextViewUniqueLight tv_days_left = findViewById(R.id.tv_days_left);
        TextViewUniqueLight tv_num_days_left = findViewById(R.id.tv_num_days_left);
        TextViewUniqueLight tv_date_type = findViewById(R.id.tv_date_type);
        TextViewUniqueLight tv_package_date = findViewById(R.id.tv_package_date);
        TextViewUniqueLight tv_payment_number = findViewById(R.id.tv_payment_number);
        TextViewUniqueLight tv_price = findViewById(R.id.tv_price);
        TextViewUniqueLight tv_discount = findViewById(R.id.tv_discount);
        TextViewUniqueLight tv_promocode = findViewById(R.id.tv_promocode);
        TextViewUniqueLight tv_promocode_discount = findViewById(R.id.tv_promocode_discount);
        TextViewUniqueLight tv_total_paid = findViewById(R.id.tv_total_paid);
        TextViewUniqueLight tv_vat = findViewById(R.id.tv_vat);


        // This must run before any getCurrentPackage() call below, since every later read of the
        // package goes through the view model.
        viewModel.setCurrentPackage((CurrentPackages) getIntent().getSerializableExtra("CURRENT_PACKAGE"));

        if (viewModel.getCurrentPackage().isUnlimited()) {
            tv_minutes.setText(getResources().getString(R.string.Unlimited2));

            tv_minutesWords.setVisibility(View.GONE);
            minutesProgressBar.setProgress(viewModel.getCurrentPackage().getBalanceMinutes());

            tv_minutes_remaining.setVisibility(View.GONE);
            tv_package_type.setText(viewModel.getCurrentPackage().getDurationMonths() + " " + getResources().getString(R.string.month));
        } else {
            // The type label joins the minutes and the duration with a single backslash (the
            // literal "\\"). For example, balance 300 and duration 3 give "300 <minutes>\3
            // <month>".
            tv_package_type.setText(viewModel.getCurrentPackage().getBalanceMinutes() +
                    " " + getResources().getString(R.string.minutes) + "\\"
                    + viewModel.getCurrentPackage().getDurationMonths() + " " + getResources().getString(R.string.month));

            tv_minutes_remaining.setVisibility(View.VISIBLE);
            tv_minutes.setText(String.valueOf(viewModel.getCurrentPackage().getRemmainningMinutesformate()));
            tv_minutesWords.setVisibility(View.VISIBLE);

            // The currency label is derived from the app language saved in preferences, and the
            // price, discount, VAT and total texts below append viewModel.getCurrency().
            viewModel.setCurrency(Perference.getLang(this));

            // Arabic puts the "remaining" word before the count and fills the ring TO_RIGHT, while
            // every other language puts the count first and fills TO_LEFT.
            if (Perference.getLang(this).equals("ar")) {
                tv_minutes_remaining.setText(getResources().getString(R.string.remaining) + " " + viewModel.getCurrentPackage().getRemmainningMinutesformate() + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.from) + " " + Utils.parseMinutesToMMss(viewModel.getCurrentPackage().getBalanceMinutes()));
                minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
            } else {
                tv_minutes_remaining.setText(viewModel.getCurrentPackage().getRemmainningMinutesformate() + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.remaining) + " " + getResources().getString(R.string.from) + " " + Utils.parseMinutesToMMss(viewModel.getCurrentPackage().getBalanceMinutes()));
                minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
            }
            minutesProgressBar.setProgress(viewModel.getCurrentPackage().getRemmainningMinutes());
        }
        // The max is the package balance in both branches, so a limited package shows remaining
        // over balance. For example, 120 remaining of 300 draws 40% of the ring.
        minutesProgressBar.setProgressMax(viewModel.getCurrentPackage().getBalanceMinutes());
        tv_package_name.setText(viewModel.getCurrentPackage().getPackageName());

        tv_payment_number.setText(viewModel.getCurrentPackage().getPaymentId());
        tv_price.setText(viewModel.getCurrentPackage().getSubPrice() + " " + viewModel.getCurrency());
        tv_discount.setText(((viewModel.getCurrentPackage().getDiscountPercent() / 100) * viewModel.getCurrentPackage().getSubPrice()) + " " + viewModel.getCurrency() + "(" + viewModel.getCurrentPackage().getDiscountPercent() + "%)");
        tv_promocode.setText(viewModel.getCurrentPackage().getPromoCode());
        tv_promocode_discount.setText(viewModel.getCurrentPackage().getPromoDiscountPercent() + "%");
        double discountV=(viewModel.getCurrentPackage().getSubPrice()) * viewModel.getCurrentPackage().getDiscountPercent() / 100d;
        double vat = ((viewModel.getCurrentPackage().getSubPrice() - discountV) * viewModel.getCurrentPackage().getVatPercentage()) / 100;
        // new BigDecimal(double) takes the exact binary value of vat, which is then rounded
        // half-even to 2 decimals for display.
        tv_vat.setText(new BigDecimal(vat).setScale(2, BigDecimal.ROUND_HALF_EVEN) + " " + viewModel.getCurrency() + "(" + viewModel.getCurrentPackage().getVatPercentage() + "%)");
        // With a zero VAT rate the VAT caption and value are hidden with INVISIBLE, which keeps
        // their space in the layout.
        if (viewModel.getCurrentPackage().getVatPercentage()==0.0){
            tv_9.setVisibility(View.INVISIBLE);
            tv_vat.setVisibility(View.INVISIBLE);
        }else {
            tv_9.setVisibility(View.VISIBLE);
            tv_vat.setVisibility(View.VISIBLE);

        }

        double total_paid = (viewModel.getCurrentPackage().getSubPrice()) + vat - discountV;
        String s = BigDecimal.valueOf(total_paid).setScale(2, BigDecimal.ROUND_HALF_EVEN) + "";
        // The promo views are made visible only for a non-null promo code. An empty code still
        // shows them, but it falls through to the plain total s.
        if (viewModel.getCurrentPackage().getPromoCode() != null) {
            tv_promocode.setVisibility(View.VISIBLE);
            tv_promocode_discount.setVisibility(View.VISIBLE);
            if (!viewModel.getCurrentPackage().getPromoCode().equals("")) {
                double dis = viewModel.getCurrentPackage().getSubPrice() - discountV - viewModel.getCurrentPackage().getSubPrice() * viewModel.getCurrentPackage().getPromoDiscountPercent() / 100.0;
                double vatNew = ((viewModel.getCurrentPackage().getVatPercentage() / 100.0) * dis);
                tv_vat.setText(new BigDecimal(vatNew).setScale(2, BigDecimal.ROUND_HALF_EVEN) + " " + viewModel.getCurrency() + "(" + viewModel.getCurrentPackage().getVatPercentage() + "%)");
                double result = dis + ((viewModel.getCurrentPackage().getVatPercentage()) * dis) / 100;
                BigDecimal s1 = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                // A negative result, such as when the discounts together exceed the price, is
                // displayed as 0.00 instead.
                if (result >= 0) {
                    tv_total_paid.setText(s1 + " " + viewModel.getCurrency());
                } else {
                    tv_total_paid.setText("0.00 " + viewModel.getCurrency());
                }
            } else {

                tv_total_paid.setText(s + " " + viewModel.getCurrency());
            }
        } else {
            tv_total_paid.setText(s + " " + viewModel.getCurrency());
        }

        // Today is formatted as yyyy-MM-dd in the default time zone and compared with the expiry.
        // A positive difference shows that many days, zero shows Utils.RemainTimeOfDay(), and a
        // negative one changes the caption to "expired at" and shows the formatted expiry.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        if (Utils.getDifferentDays(form.format(date), viewModel.getCurrentPackage().getExpiredAt()) > 0) {
            tv_num_days_left.setText(Utils.getDifferentDays(form.format(date), viewModel.getCurrentPackage().getExpiredAt()) + " " + getResources().getString(R.string.days_left_until_renewal));
        } else if (Utils.getDifferentDays(form.format(date), viewModel.getCurrentPackage().getExpiredAt()) == 0) {
            tv_num_days_left.setText(Utils.RemainTimeOfDay() + " " + getResources().getString(R.string.days_left_until_renewal));
        } else {
            tv_days_left.setText(getResources().getString(R.string.expired_at));
            String strNewDate = Utils.getDateTimeFormat(this, viewModel.getCurrentPackage().getExpiredAt());
            tv_num_days_left.setText(strNewDate);
        }

        // The report section is hidden only for a stored user that has a parent. Otherwise it
        // keeps its layout visibility.
        User user = AccountPreference.getUser();

        if (user != null && user.getParent() != null) {
            report_layout.setVisibility(View.GONE);
        }

        // Only the exact type "Transferred" shows the received-date caption, and any other type
        // shows the purchased date. Because equals is called on getType(), the type must be
        // non-null.
        if (viewModel.getCurrentPackage().getType().equals("Transferred")) {
            tv_date_type.setText(getResources().getString(R.string.the_package_received_date));
        } else {
            tv_date_type.setText(getResources().getString(R.string.the_package_purchased_date));
        }
        // Only the part before the first 'T' of the creation timestamp is kept. A string without
        // 'T' is shown whole.
        tv_package_date.setText(viewModel.getCurrentPackage().getCreatedAt().split("T")[0]);

        // The adapter must exist before getCallLogs() runs, because the SUCCESS branch of the
        // observer appends to it.
        setupCallLogRV();

        viewModel.getCallLogs();

    }

    @Override
    protected void setViewsData() {

    }

    @Override
    protected void initViewModelListeners() {
        // SUCCESS appends the page's logs, so pages accumulate and a null list is skipped. LOADING
        // shows or hides the base-class dialog, and ERROR toasts the string resource carried by
        // the error.
        viewModel.getPackageLogResponseObserver().observe(this, packageLogResponseIViewState -> {
            switch (packageLogResponseIViewState.whichState()) {
                case SUCCESS:
                    if (packageLogResponseIViewState.fetchData().getLogs() != null) {
                        consumedLogAdapter.addNewData(packageLogResponseIViewState.fetchData().getLogs());
                    }
                    break;
                case LOADING:
                    if (packageLogResponseIViewState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(packageLogResponseIViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    private void setupCallLogRV() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_log.setLayoutManager(linearLayoutManager);
        consumedLogAdapter = new ConsumedLogAdapter(Perference.getLang(this));
        // Nested scrolling is turned off so the list scrolls as part of the enclosing
        // NestedScrollView, whose scroll listener below does the paging.
        rv_log.setNestedScrollingEnabled(false);
        rv_log.setAdapter(consumedLogAdapter);

        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The last child of the scroll view is measured; if it is absent there is nothing to
            // page against.
            View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
            if (view == null) {
                return;
            }

            // diff is the distance in pixels between the child's bottom and the bottom of the
            // visible area. For example, child bottom 2000, height 800 and scrollY 1200 give 0,
            // which requests the next page. Only an exact 0 counts.
            int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                    .getScrollY()));

            // if diff is zero, then the bottom has been reached
            if (diff == 0) {
                viewModel.pageNum = viewModel.pageNum + 1;
                viewModel.getCallLogs();
            }
        });
    }


}
