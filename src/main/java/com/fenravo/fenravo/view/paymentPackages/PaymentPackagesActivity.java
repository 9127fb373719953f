/*
 * Loads the package list and the user's current packages as soon as the screen is filled. Each
 * reply arrives through its own observer, which shows or hides the shared progress dialog and
 * toasts errors. A package row click stores the chosen id, name and months on the view model and
 * shows its base price. The promo, buy and buy-again actions all read those fields and the trimmed
 * promo text. Both buy paths end in the checkout observer, which picks the next step from the
 * status code and then clears the old-package choice.
 */
package com.fenravo.fenravo.view.paymentPackages;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenravo.common.Constants;
import com.fenravo.common.callBacks.CustomRadioButtonClickListener;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Adapters.CustomPagerAdapter;
import com.fenravo.fenravo.Adapters.PaymentMethodsAdapter;
import com.fenravo.fenravo.Adapters.PaymentPackagesAdapter;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.PackageModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.PaymentPackagesViewModel;

import java.util.ArrayList;

/**
 * Buying a package: a new one from the list, or one of the current packages again. A promo code
 * can be checked against the chosen package, and a free-minutes code from a link is applied at
 * once. The payment steps come from PaymentActivity.
 * Extras (all optional): "PACKAGE_ID" preselects a package, "PROMO_CODE" fills the promo code,
 * "freeMinutesCode" is applied on opening.
 */
public class PaymentPackagesActivity extends PaymentActivity implements PaymentMethodsAdapter.OnPaymentSelectedListener,
        CustomPagerAdapter.OldPaymentSelectionListener, CustomRadioButtonClickListener {

    private RecyclerView rvPackages;
    private RecyclerView rvPaymentMethods;
    private ViewPager vpCurrentPackages;
    private LinearLayout currentPackagesLayout;
    private EditTextUniqueLight etPromoCode;
    private TextViewCalibriBold tvTotal;
    private SwitchCompat renewSwitch;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private final ArrayList<PackageModel> packages = new ArrayList<>();
    /**
     * Both lists are refilled in place by the observers, because the adapters are built over these
     * same list objects.
     */
    private final ArrayList<CurrentPackages> currentPackages = new ArrayList<>();
    /**
     * Intent extras read in initOnCreate; any of them may be null.
     */
    private String packageId;
    private String promoCode;
    private String freeMinutesCode;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_payment_packages;
    }

    @Override
    protected Class<PaymentPackagesViewModel> getViewModelClass() {
        return PaymentPackagesViewModel.class;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile_buy_package));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);

        rvPackages = findViewById(R.id.rv_packages);
        rvPaymentMethods = findViewById(R.id.payment_methods_rv);
        vpCurrentPackages = findViewById(R.id.vp_current_packages);
        currentPackagesLayout = findViewById(R.id.current_packages_layout);
        etPromoCode = findViewById(R.id.et_promo_code);
        tvTotal = findViewById(R.id.tv_total);
        renewSwitch = findViewById(R.id.renew_switch);
        ButtonCalibriBold btnApplyPromo = findViewById(R.id.btn_apply_promo);
        ButtonCalibriBold btnBuy = findViewById(R.id.btn_buy);

        // The adapter gets the view model's list object now, so it can show methods later only if
        // setupPaymentMethods fills that same list before the adapter is notified.
        paymentMethodsAdapter = new PaymentMethodsAdapter(viewModel.getPaymentMethodsList(), this);
        rvPaymentMethods.setAdapter(paymentMethodsAdapter);
        // Built once over currentPackages, which is why the current-packages observer refills that
        // list rather than replacing it.
        vpCurrentPackages.setAdapter(new CustomPagerAdapter(this, currentPackages, this));

        // The code is checked against the chosen package, so a package comes first.
        btnApplyPromo.setOnClickListener(v -> {
            if (viewModel.selected_package_id == null) {
                Toast.makeText(this, getString(R.string.please_select_package), Toast.LENGTH_LONG).show();
            } else if (!getPromoCode().isEmpty()) {
                viewModel.validatePromoCode(getPromoCode());
            }
        });

        // Checks run in order: package first, then payment method. Only when both pass does
        // newPackageSelected get the trimmed promo code and the renew switch state.
        btnBuy.setOnClickListener(v -> {
            if (viewModel.selected_package_id == null) {
                Toast.makeText(this, getString(R.string.please_select_package), Toast.LENGTH_LONG).show();
            } else if (isPaymentMethodMissing()) {
                Toast.makeText(this, getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
            } else {
                viewModel.newPackageSelected(getPromoCode(), renewSwitch.isChecked());
            }
        });
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // setViewsData and the packages observer read the fields set here.
        packageId = getIntent().getStringExtra("PACKAGE_ID");
        promoCode = getIntent().getStringExtra("PROMO_CODE");
        freeMinutesCode = getIntent().getStringExtra("freeMinutesCode");
    }

    @Override
    protected void setViewsData() {
        // This only fills the field; the code is not checked until the user presses apply.
        if (promoCode != null)
            etPromoCode.setText(promoCode);

        User user = AccountPreference.getUser();
        // The user's own currency wins when it is set and not empty; otherwise the stored default
        // currency is used.
        String currency = user != null && user.getCurrency() != null && !user.getCurrency().isEmpty()
                ? user.getCurrency() : Perference.getDefualtCurrency(this);
        // Both requests start together. Their replies can come in either order, and each is
        // handled by its own observer.
        viewModel.getAllPackages(currency);
        viewModel.getCurrentPackage();
        // This runs without any package being chosen. A 200 reply opens a dialog whose OK button
        // leads to the main screen.
        if (freeMinutesCode != null && !freeMinutesCode.isEmpty())
            viewModel.applyFreeMinutes(freeMinutesCode);
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getPackagesObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    // LOADING carries both the start and the end of a request: true shows the
                    // dialog, false hides it.
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // A 200 reply without a package list falls to the else branch and toasts the
                    // server message.
                    if (state.fetchData().getStatusCode() == 200 && state.fetchData().getPackages() != null) {
                        packages.clear();
                        packages.addAll(state.fetchData().getPackages());
                        // A fresh adapter is made on each success, with packageId from the intent
                        // as its preselection.
                        rvPackages.setAdapter(new PaymentPackagesAdapter(this, packages, packageId, this));
                        // Payment methods are set up only once packages have arrived, and the
                        // adapter built in initViews is then redrawn.
                        viewModel.setupPaymentMethods();
                        paymentMethodsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        });

        // Current packages are shown only when there are some, each with its buy-again button.
        viewModel.getCurrentPackagesObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // A 200 reply with no items leaves the list and the layout as they were. Any
                    // other status is ignored without a message.
                    if (state.fetchData().getStatusCode() == 200 && state.fetchData().getItems() != null
                            && !state.fetchData().getItems().isEmpty()) {
                        currentPackages.clear();
                        currentPackages.addAll(state.fetchData().getItems());
                        // The adapter is never null here, because initViews set it.
                        vpCurrentPackages.getAdapter().notifyDataSetChanged();
                        currentPackagesLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        });

        viewModel.getPromoCodeObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // The total shown is the server's figure after the code. Picking another row
                    // afterwards replaces it with that row's subPrice, so the code has to be
                    // applied again to show the reduced total.
                    if (state.fetchData().getStatusCode() == 200) {
                        tvTotal.setText(getString(R.string.profile_total, String.valueOf(state.fetchData().getTotal()), state.fetchData().getCurrency()));
                    } else {
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        });

        viewModel.getFreeMinutesObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 200) {
                        // The server message becomes the dialog text, and OK leads to the main
                        // screen.
                        DialogUtils.showTitleAndConfirmDialog(this, state.fetchData().getMessage(), "",
                                getString(R.string.ok), false, this::moveToMainActivity);
                    } else {
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        });

        // 201 means the package was added without payment. 200 leads to the payment page if there
        // is a URL, to the completed dialog if there is a tranRef, and to the payment SDK
        // otherwise. Other codes show the server message.
        viewModel.getCheckoutResponse().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) showAlertDialog();
                    else hideAlertDialog();
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    // The old-package choice is dropped on failure and after every success reply,
                    // so each buy-again press sets it afresh.
                    viewModel.selectedOldPackageId = null;
                    viewModel.selectedOldPackageName = null;
                    break;
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 201) {
                        // The invitation values held in Constants are cleared only here, when the
                        // package was added without payment.
                        Constants.invitingID = null;
                        Constants.invitationCode = null;
                        showCompleteTransactionDialog(getString(R.string.package_added_sucessfully));
                    } else if (state.fetchData().getStatusCode() == 200) {
                        if (state.fetchData().getPaymentUrl() != null && !state.fetchData().getPaymentUrl().isEmpty()) {
                            // The web page takes over the payment; the old-package fields are
                            // still cleared below.
                            PayWebViewActivity.start(this, state.fetchData().getPaymentUrl());
                        } else if (state.fetchData().getTranRef() != null && !state.fetchData().getTranRef().isEmpty()) {
                            // The transaction reference is appended directly after the message
                            // text.
                            showCompleteTransactionDialog(getString(R.string.completed_payment_message) + state.fetchData().getTranRef());
                        } else {
                            // PaymentActivity builds the SDK configuration from the donate
                            // response, so the checkout response is handed over there first.
                            viewModel.getDonateResponse().setValue(state);
                            startPayment();
                        }
                    } else {
                        // Any other code, for example 400, toasts the server message.
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    viewModel.selectedOldPackageId = null;
                    viewModel.selectedOldPackageName = null;
                    break;
            }
        });
    }

    /**
     * A package row was chosen (also called by the adapter for the preselected row).
     */
    @Override
    public void onItemClick(RadioButton radioButton, int position) {
        // position indexes packages, the same list the current adapter was built on.
        packageModel = packages.get(position);
        viewModel.selected_package_id = packageModel.getId();
        viewModel.selected_package_name = packageModel.getName();
        // Months are kept as text, so a duration of 12 is stored as "12".
        viewModel.selected_package_Month = String.valueOf(packageModel.getDurationMonths());
        User user = AccountPreference.getUser();
        String currency = user != null && user.getCurrency() != null && !user.getCurrency().isEmpty()
                ? user.getCurrency() : Perference.getDefualtCurrency(this);
        // Shows the package's subPrice with the same currency choice as setViewsData, and replaces
        // any total a promo code set.
        tvTotal.setText(getString(R.string.profile_total, String.valueOf(packageModel.getSubPrice()), currency));
    }

    /**
     * Buy-again button of a current package.
     */
    @Override
    public void onOldPackageSelected(CurrentPackages currentPackage) {
        // Same method check as the buy button. No package row needs to be chosen, because the
        // package id comes from the current package.
        if (isPaymentMethodMissing()) {
            Toast.makeText(this, getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the name is stored here; the package id and the promo text go to
        // oldPackageSelected.
        viewModel.selectedOldPackageName = currentPackage.getPackageName();
        viewModel.oldPackageSelected(currentPackage.getPackageId(), getPromoCode());
    }

    /**
     * Single selection: the old row is cleared, then the new one marked.
     */
    @Override
    public void onPaymentSelected(int position) {
        // Example: with method 2 chosen and method 0 tapped, row 2 is cleared and redrawn, then
        // row 0 is marked. Tapping the chosen row again clears it and marks it again, so it stays
        // selected.
        int selected = viewModel.getSelectedPaymentMethodPosition();
        if (selected != RecyclerView.NO_POSITION) {
            viewModel.getPaymentMethodsList().get(selected).setSelected(false);
            paymentMethodsAdapter.notifyItemChanged(selected);
        }
        viewModel.getPaymentMethodsList().get(position).setSelected(true);
        paymentMethodsAdapter.notifyItemChanged(position);
    }

    /**
     * A bought package ends on the completed dialog and home, not on the donation thanks screen
     * (PaymentActivity tests DonateActivity.ActivityName, which is never cleared).
     */
    @Override
    protected void showCompleteTransactionDialog(String message) {
        // Both completed cases in this screen, the 201 reply and the tranRef reply, end here, as
        // does any call made from PaymentActivity.
        DialogUtils.showTitleAndConfirmDialog(this, message, "", getString(R.string.ok), false, this::moveToMainActivity);
    }

    /**
     * True when methods are offered and none is chosen.
     */
    private boolean isPaymentMethodMissing() {
        // An empty method list counts as not missing, so both buy paths go ahead without a method.
        return !viewModel.getPaymentMethodsList().isEmpty()
                && viewModel.getSelectedPaymentMethodPosition() == RecyclerView.NO_POSITION;
    }

    private String getPromoCode() {
        // A null text gives an empty code; otherwise surrounding spaces are trimmed, so " AB1 " is
        // sent as "AB1".
        return etPromoCode.getText() == null ? "" : etPromoCode.getText().toString().trim();
    }
}
