/*
 * Shows a balance report made of a line with the total minutes consumed and two tabbed pages of
 * package data. The minutes line starts with a 00:00 placeholder and is rewritten when the view
 * model's consumed-minutes state succeeds with status 200. The tabs come from a pager whose
 * adapter holds two fragments: total packages first, then monthly package history.
 */
package com.fenravo.fenravo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.fenravo.common.ViewPagerAdapter;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.TabletTransformer;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.BalanceReportViewModel;

import timber.log.Timber;

public class BalanceReportActivity extends BaseMVVMActivity<BalanceReportViewModel> {
    private TabLayout tabLayout;
    private TextViewUniqueLight tvMinutesConsumed;

    public static void start(Context context) {
        Intent starter = new Intent(context, BalanceReportActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected Class<BalanceReportViewModel> getViewModelClass() {
        return BalanceReportViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_balance_report;
    }

    @Override
    protected void initViews() {
        // Records an analytics event named for this screen each time the views are built.
        Logger.logEvent(this,"BalanceReportScreen");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Gives the back arrow a spoken label for accessibility services.
        toolbar.setNavigationContentDescription(getResources().getString(R.string.backAction));
        ViewPager viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tvMinutesConsumed = findViewById(R.id.tv_minutes_consumed);
        getSupportActionBar().setTitle(R.string.balance_report);
        // Placeholder shown until the consumed-minutes request succeeds; it uses the same label,
        // value and unit layout as the SUCCESS branch.
        tvMinutesConsumed.setText(getResources().getString(R.string.consumed_since_beginning_account) + " " + "00:00 " + getResources().getString(R.string.minutes));
        setupViewPager(viewPager);
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void setViewsData() {
        // Starts the consumed-minutes request, whose result arrives through the observer below.
        viewModel.getConsumedMin();
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getConsumedMinutesResponse().observe(this, mViewState -> {
            switch (mViewState.whichState()) {
                case LOADING:
                    if (mViewState.isLoading()) {
                        showAlertDialog();
                        break;
                    } else {
                        hideAlertDialog();
                        break;
                    }

                case SUCCESS:

                    // Only a non-null body with status 200 updates the text; any other status
                    // leaves the earlier text in place without a message.
                    if (mViewState.fetchData() != null && mViewState.fetchData().getStatusCode() == 200) {
                        // Logs the whole response as JSON, at error level, through Timber.
                        Timber.e("getConsumedMin %s", new Gson().toJson(mViewState.fetchData()));
                        tvMinutesConsumed.setText(getResources().getString(R.string.consumed_since_beginning_account) + " " + mViewState.fetchData().getConsumedFormateMinitues() + " " + getResources().getString(R.string.minutes));
                    }
                    break;

                case ERROR:
                    Toast.makeText(this, this.getString(mViewState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }



    private void setupViewPager(ViewPager viewPager) {
        // Passing true makes the pager draw pages from last to first while this transformer is
        // applied.
        viewPager.setPageTransformer(true, new TabletTransformer());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order in which fragments are added sets the tab order.
        adapter.addFragment(new TotalPackagesFragment(), getString(R.string.total_packages));
        adapter.addFragment(new HistoryTotalPackagesFragment(), getString(R.string.month_package));
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so that tapping a tab and swiping pages stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
