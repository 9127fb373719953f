/*
 * Lists the accounts stored on the device and lets the user switch to one, delete one, or add
 * another by registering or logging in. The adapter is filled from
 * AccountPreference.getSavedAccounts and calls onAccountSelected when a row is tapped. A confirmed
 * choice is kept in the view model and sent as a switch request by id. On a 200 status the
 * observer in initViewModelListeners wipes shared preferences, stores the chosen user, closes the
 * socket and restarts at Main2Activity in a new task. Swiping a row asks for confirmation before
 * that account is removed and the list is reloaded.
 */
package com.fenravo.fenravo.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.SwipeToDeleteCallback;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.StoredAccountsAdapter;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.Register1Activity;
import com.fenravo.fenravo.viewModel.AccountsViewModel;

/**
 * Serves as both the adapter's selection listener and the click listener for the two add-account
 * links, so both kinds of input end up in this class's methods.
 */
public class AccountsActivity extends BaseMVVMActivity<AccountsViewModel> implements StoredAccountsAdapter.AccountSelectionListener, View.OnClickListener {

    RecyclerView accountsRV;
    StoredAccountsAdapter storedAccountsAdapter;
    TextViewCalibriBold tvCreateAccount;
    TextViewCalibriBold tvLoginToAccount;

    /**
     * Launches the screen from any Context with no extras, because the list comes from
     * AccountPreference rather than from the intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AccountsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initOnCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected Class<AccountsViewModel> getViewModelClass() {
        return AccountsViewModel.class;
    }

    @Override
    protected void initViews() {
        setupRV();
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.accounts_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        tvCreateAccount = findViewById(R.id.create_account_tv);
        tvLoginToAccount = findViewById(R.id.add_account_tv);

        tvCreateAccount.setOnClickListener(this);
        tvLoginToAccount.setOnClickListener(this);
    }

    @Override
    protected void setViewsData() {

    }

    /**
     * LOADING shows or hides the progress dialog according to isLoading, and ERROR shows the
     * localized text from the error's resource id. A SUCCESS whose status is not 200 does nothing,
     * so the screen stays as it is.
     */
    @Override
    protected void initViewModelListeners() {
        viewModel.getSwitchAccountResponse().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 200) {
                        // Clears the previous session's shared preferences, stores the user
                        // remembered by showSwitchAccountDialog as the current one, and closes the
                        // socket, all before the restart below.
                        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
                        AccountPreference.registerData(viewModel.getUserToSwitch());
                        SocketClientListener.closeSocket();
                        // The three flags start Main2Activity as the root of a new task and drop
                        // every existing activity, so Back cannot return to screens from the old
                        // session.
                        Intent i = new Intent(this, Main2Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Binds the adapter and fills it with the saved accounts. enableSwipe must run after
     * accountsRV is found, because the ItemTouchHelper attaches to it.
     */
    private void setupRV() {
        accountsRV = findViewById(R.id.accounts_rv);
        storedAccountsAdapter = new StoredAccountsAdapter(this);
        accountsRV.setAdapter(storedAccountsAdapter);
        storedAccountsAdapter.swapData(AccountPreference.getSavedAccounts());
        enableSwipe();
    }

    /**
     * The swipe direction follows the stored language code: "en" gives RIGHT and any other value
     * gives LEFT.
     */
    private void enableSwipe() {
        // Swipe right in English, left otherwise
        int swipeFlags = Perference.getLang(this).equals("en") ?
                ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this, swipeFlags, 0) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // getBindingAdapterPosition returns NO_POSITION (-1) when the holder is no longer
                // bound, and the check below filters that out as well as row 0.
                int position = viewHolder.getBindingAdapterPosition();

                // The first stored account cannot be deleted; its swiped row is drawn back in place
                if (position == 0) storedAccountsAdapter.notifyItemChanged(position);
                // For example, swiping row 0 only rebinds it and returns, a position of -1 returns
                // at once, and swiping row 2 goes on to the dialog.
                if (position <= 0) return;
                User user = storedAccountsAdapter.getData().get(position);
                // Redraws the swiped row in place before the dialog opens, so cancelling leaves
                // the list untouched and only the confirm handler removes anything.
                storedAccountsAdapter.notifyItemChanged(position);

                String userName = user.getFullName();

                // A user whose full name is null or "" is shown by email in the dialog title.
                if (userName == null || userName.isEmpty()) userName = user.getEmail();

                SweetAlertDialog mMessageDialog = new SweetAlertDialog(AccountsActivity.this, SweetAlertDialog.NORMAL_TYPE);
                mMessageDialog.setTitleText(getResources().getString(R.string.delete_account_message, userName));
                mMessageDialog.setCancelable(true);
                mMessageDialog.setConfirmText(getResources().getString(R.string.yes));
                mMessageDialog.setCancelText(getResources().getString(R.string.no));
                mMessageDialog.setCancelClickListener(dialog -> mMessageDialog.dismissWithAnimation());
                mMessageDialog.setConfirmClickListener(sweetAlertDialog -> {
                    // Deletes the account from storage, then reloads the whole list from
                    // AccountPreference instead of removing one adapter item, so adapter positions
                    // match the stored order again.
                    AccountPreference.deleteAccount(user);
                    storedAccountsAdapter.swapData(AccountPreference.getSavedAccounts());

                    mMessageDialog.dismissWithAnimation();
                });

                mMessageDialog.show();
                // The custom styling is applied only after show().
                Utils.changeSweetAlertDialogStyle(mMessageDialog, AccountsActivity.this);

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(accountsRV);
    }

    /**
     * Called by the adapter on a tap. It only asks for confirmation, and nothing is switched until
     * the user confirms.
     */
    @Override
    public void onAccountSelected(User user) {
        showSwitchAccountDialog(user);
    }

    private void showSwitchAccountDialog(User user) {
        String userName = user.getFullName();
        if (userName == null || userName.isEmpty()) userName = user.getEmail();

        SweetAlertDialog mMessageDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        mMessageDialog.setTitleText(getResources().getString(R.string.switch_account_message, userName));
        mMessageDialog.setCancelable(true);
        mMessageDialog.setConfirmText(getResources().getString(R.string.yes));
        mMessageDialog.setCancelText(getResources().getString(R.string.no));
        mMessageDialog.setCancelClickListener(dialog -> mMessageDialog.dismissWithAnimation());
        SweetAlertDialog.OnSweetClickListener okClick = sweetAlertDialog -> {
            mMessageDialog.dismissWithAnimation();
            // setUserToSwitch must come before switchAccount. Only the id is sent in the request,
            // and the SUCCESS branch reads getUserToSwitch to know which user to store.
            viewModel.setUserToSwitch(user);
            viewModel.switchAccount(user.getId());
        };
        mMessageDialog.setConfirmClickListener(okClick);

        mMessageDialog.show();
        Utils.changeSweetAlertDialogStyle(mMessageDialog, AccountsActivity.this);
    }

    @Override
    public void onClick(View view) {
        // The two links are told apart by view id, and any other view is ignored.
        if (view.getId() == tvCreateAccount.getId()) {
            startActivity(new Intent(this, Register1Activity.class));
        } else if (view.getId() == tvLoginToAccount.getId()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_accounts;
    }
}
