/*
 * Hosts the balance transfer screen. It gives the base activity its layout and view model class,
 * sets a toolbar with an up button, and logs an event named transferBalanceToFriedns when view
 * data is set. start is the entry point other screens use.
 */
package com.fenravo.fenravo.view.transferBalance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.TransferBalanceViewModel;

import java.util.Objects;

public class TransferBalanceActivity extends BaseMVVMActivity<TransferBalanceViewModel> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TransferBalanceActivity.class));
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_transfer_balance;
    }

    @Override
    protected Class<TransferBalanceViewModel> getViewModelClass() {
        // TransferBalanceStep1Fragment gets this class from a ViewModelProvider on its activity,
        // so the fragments hosted here share one instance of it.
        return TransferBalanceViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        // Fails fast if no action bar was installed; the next line calls getSupportActionBar again
        // without a check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void setViewsData() {
        Logger.logEvent(this, "transferBalanceToFriedns");
    }

    @Override
    protected void initViewModelListeners() {
    }
}
