/*
 * Lets the user choose a number of donation hours, either from a server-supplied preset list or by
 * typing a custom count, then pick a payment method and submit the donation. initViews wires the
 * views and requests the SAR packages and the hour list. initViewModelListeners observes three
 * response streams, and the hour-list reply sets the per-hour rate and builds the preset adapter.
 * The preset callback, the custom field's watcher and the radio listener all write the shared
 * isSelectPackage and SelectedHours, which the donate button reads. The donate reply then ends the
 * flow: it opens a completion dialog or a web payment page, or falls back to startPayment.
 */
package com.fenravo.fenravo.view.donate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Constants;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.DonateHoursAdapter;
import com.fenravo.fenravo.Adapters.PaymentMethodsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.paymentPackages.PayWebViewActivity;
import com.fenravo.fenravo.view.paymentPackages.PaymentActivity;
import com.fenravo.fenravo.viewModel.PaymentPackagesViewModel;

public class DonateActivity extends PaymentActivity implements PaymentMethodsAdapter.OnPaymentSelectedListener {

    public static String ActivityName = "Donate";
    RecyclerView donateHours;
    DonateHoursAdapter adapter;
    TextViewUniqueLight total_hours;
    TextViewUniqueLight total_amount;
    ButtonCalibriBold btn_donate;
    RecyclerView rvPaymentMethods;
    PaymentMethodsAdapter paymentMethodsAdapter;
    SwitchCompat renew_switch;
    RadioButton customOption;
    EditText donate;
    TextViewUniqueLight donatePrice;
    Group groupRenewPackage;
    /**
     * Holds the chosen hours as text and is passed straight to Donate; clearing the custom field
     * sets it to "0".
     */
    String SelectedHours = "";
    /**
     * This is the price of one hour. It stays 1 until the hour list arrives, so typing 5 before
     * then shows 5 SAR; once the rate is 20, typing 5 shows 100 SAR.
     */
    int rate = 1;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_donate;
    }

    @Override
    protected Class<PaymentPackagesViewModel> getViewModelClass() {
        return PaymentPackagesViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }
    /**
     * Becomes true once a preset is tapped or the custom field holds text, and goes false when the
     * field is emptied; it is the only gate on the hours for the donate button.
     */
    boolean isSelectPackage = false;

    @Override
    protected void initViews() {
        renew_switch=findViewById(R.id.renew_switch);
        donateHours=findViewById(R.id.donateHours);
        total_amount=findViewById(R.id.total_amount);
        customOption=findViewById(R.id.select_rb);
        total_hours=findViewById(R.id.total_hours);
        btn_donate=findViewById(R.id.btn_donate);
        // This only runs on a user tap, after initViews has found donate and the price views. With
        // an empty field the shown totals reset to zero and no hours are chosen, and any previous
        // preset check is cleared.
        customOption.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                if (donate.getText().length()==0){
                    donatePrice.setText("0 "+getString(R.string.sar));
                    total_amount.setText("0 "+getString(R.string.sar));
                    total_hours.setText("0 "+getString(R.string.hours));
                    isSelectPackage = false;
                }
                // The presets arrive with the hour list, so there is nothing to clear before it.
                if (adapter != null) adapter.ClearChecked();
            }
        });
        donate=findViewById(R.id.donate_value);
        // The filter rejects an insertion that is exactly ".", which keeps typed hours whole so
        // parseInt can read them. Six digits keep the hours, and hours times rate, within an int.
        donate.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(6)});
        rvPaymentMethods = findViewById(R.id.payment_methods_rv);
        donatePrice = findViewById(R.id.donate_price);
        groupRenewPackage = findViewById(R.id.renew_package_group);



        // A donation is sent only when hours are chosen and a payment method is selected;
        // NO_POSITION means no method is selected yet.
        btn_donate.setOnClickListener(view -> {
            if (isSelectPackage){
                if (viewModel.getSelectedPaymentMethodPosition() == RecyclerView.NO_POSITION) {
                    Toast.makeText(this, getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
                } else {
                    // The renew switch state is read at tap time, so toggling it after choosing
                    // hours still counts.
                    viewModel.Donate(renew_switch.isChecked(),SelectedHours);
                }

            }else {
                Toast.makeText(this, R.string.select_hours_first, Toast.LENGTH_SHORT).show();
            }

        });
        // The adapter is built once and keeps the view model's payment-method list; the guard
        // stops a second initViews from replacing it.
        if (paymentMethodsAdapter == null) setupPaymentMethodsRV();

        showSwitchVisibility();


        // Both requests are sent without waiting; their replies come back through the observers
        // registered in initViewModelListeners.
        viewModel.getAllPackages("SAR");
        viewModel.getDonationHoursList();



       donate.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

           }

           @Override
           public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // Only a non-empty field reaches parseInt. Typing "12" with a rate of 15 shows 180
               // SAR as both price and total, shows 12 hours, and stores "12" in SelectedHours.
               if (
                       !charSequence.equals("") &&
                       donate.getText().length()>0){
                   donatePrice.setText(((Integer.parseInt(charSequence.toString())) * rate)+" "+getString(R.string.sar));
                   total_amount.setText(((Integer.parseInt(charSequence.toString())) * rate)+" "+getString(R.string.sar));
                   total_hours.setText(Integer.parseInt(charSequence.toString()) +" "+getString(R.string.hours));
                   SelectedHours=charSequence.toString();
                   isSelectPackage = true;
               }else {
                   // Emptying the field zeroes every shown total and disables donating until hours
                   // are chosen again.
                   isSelectPackage = false;
                   donatePrice.setText("0 "+getString(R.string.sar));
                   total_amount.setText("0 "+getString(R.string.sar));
                   total_hours.setText("0 "+getString(R.string.hours));
                   SelectedHours="0";
                   isSelectPackage = false;
               }
           }

           @Override
           public void afterTextChanged(Editable editable) {

           }        });
    }

    @Override
    protected void initViewModelListeners() {

        // This observer handles the reply to viewModel.Donate.
        viewModel.getDonateResponse().observe(this, donationItemStateViewState -> {
            switch (donationItemStateViewState.whichState()) {
                case LOADING:
                    if (donationItemStateViewState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    int messageId = donationItemStateViewState.fetchError().getMessageResourceId();
                    Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_LONG).show();
                    // Clearing the old-package selection after both an error and a reply keeps a
                    // stale choice out of the next donation.
                    viewModel.selectedOldPackageId = null;
                    viewModel.selectedOldPackageName = null;
                    break;
                case SUCCESS:
                    if (donationItemStateViewState.fetchData() != null) {
                        if (donationItemStateViewState.fetchData().getStatusCode() == 201) {
                            // A 201 means the donation finished without a payment step, so the
                            // invitation constants are cleared before the completion dialog.
                            Constants.invitingID = null;
                            Constants.invitationCode = null;

                            showCompleteTransactionDialog(getString(R.string.package_added_sucessfully));
                        } else if (donationItemStateViewState.fetchData().getStatusCode() == 200) {

                            // go to payment gateway
                            if (donationItemStateViewState.fetchData().getPaymentUrl() != null &&
                                    !donationItemStateViewState.fetchData().getPaymentUrl().isEmpty()) {
                                // A 200 with a payment URL hands the user to the web payment page.
                                PayWebViewActivity.start(this, donationItemStateViewState.fetchData().getPaymentUrl());

                            } else
                                // payment transaction done successfully and transactionRef get from backend
                                if (donationItemStateViewState.fetchData().getTranRef() != null &&
                                        !donationItemStateViewState.fetchData().getTranRef().isEmpty()) {
                                    showCompleteTransactionDialog(getResources().getString(R.string.completed_payment_message, donationItemStateViewState.fetchData().getTranRef()));

                                } else {
                                    // When a 200 carries neither a payment URL nor a transaction
                                    // reference, the inherited startPayment flow takes over.
                                    startPayment();
                                }
                        } else {
                            // Any other status shows the server's own message.
                            Toast.makeText(this, donationItemStateViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                        }
                    }
                    viewModel.selectedOldPackageId = null;
                    viewModel.selectedOldPackageName = null;
                    break;
            }
        });
        viewModel.getPackagesObserver().observe(this, paymentModelViewState -> {
            switch (paymentModelViewState.whichState()) {
                case LOADING:
                    if (paymentModelViewState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    int messageId = paymentModelViewState.fetchError().getMessageResourceId();
                    Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    if (paymentModelViewState.fetchData() != null) {
                        // The payment-method list is rebuilt only for a 200 reply that includes
                        // packages; other successes change nothing.
                        if (paymentModelViewState.fetchData().getStatusCode() == 200) {
                            if (paymentModelViewState.fetchData().getPackages() != null) {
                                // set payment packages
                                setupPaymentMethods();

                            }
                        }
                    }
                    break;
            }         });
        viewModel.getHourListObserver().observe(this,hourModelViewState -> {
            switch (hourModelViewState.whichState()) {
                case LOADING:
                    if (hourModelViewState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                case ERROR:
                    int messageId = hourModelViewState.fetchError().getMessageResourceId();
                    Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // A 200 reply replaces the rate and builds a new preset adapter, so each reply
                    // resets the preset list.
                    if (hourModelViewState.fetchData().getStatusCode()==200){
                        rate = hourModelViewState.fetchData().getHourPrice();
                         adapter = new DonateHoursAdapter(this, hourModelViewState.fetchData().getData(), model -> {
                            // Unchecking the custom option fires its listener with false, which
                            // does nothing, so the typed text stays while the preset's hours
                            // replace SelectedHours.
                            customOption.setChecked(false);
                            isSelectPackage = true;
                            // A preset's total comes from its own price rather than hours times
                            // rate, and donatePrice is left as it was.
                            total_amount.setText((model.getPrice())+" "+getString(R.string.sar));
                            total_hours.setText(model.getHour()+" "+getString(R.string.hours));
                            SelectedHours = model.getHour();
                        });
                        donateHours.setAdapter(adapter);
                    }
                    else {
                        Toast.makeText(this, hourModelViewState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
            }
        });                }

    /**
     * Starts the screen with no extras, since the hours and methods are all loaded from the
     * server.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DonateActivity.class));
    }

    /**
     * The adapter and the view model share one list, and selection is stored as a flag on its
     * items.
     */
    private void setupPaymentMethodsRV() {
        paymentMethodsAdapter = new PaymentMethodsAdapter(viewModel.getPaymentMethodsList(), this);
        rvPaymentMethods.setAdapter(paymentMethodsAdapter);
    }

    /**
     * For example, with item 0 selected, tapping item 2 clears and redraws item 0, then sets and
     * redraws item 2. Tapping the selected item clears its flag and sets it again.
     */
    public void onPaymentSelected(int position) {
        // Deselect the previously selected item
        int selected = viewModel.getSelectedPaymentMethodPosition();
        if (selected != RecyclerView.NO_POSITION) {
            viewModel.getPaymentMethodsList().get(selected).setSelected(false);
            paymentMethodsAdapter.notifyItemChanged(selected);
        }

        // Select the newly selected item
        viewModel.getPaymentMethodsList().get(position).setSelected(true);
        paymentMethodsAdapter.notifyItemChanged(position);
    }
    private String blockCharacterSet = ".";

    /**
     * Returning "" drops the inserted text and returning null keeps it. An empty source also
     * matches, since "." contains "", which is harmless because it inserts nothing.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {

        if (source != null && blockCharacterSet.contains(("" + String.valueOf(source)))) {
            return "";
        }
        return null;
    };

    private void showSwitchVisibility() {
        int selectedPaymentMethod = viewModel.getSelectedPaymentMethodPosition();

    }

    /**
     * The view model refills the shared list in place. The null check covers a packages reply that
     * arrives before setupPaymentMethodsRV has run.
     */
    private void setupPaymentMethods() {
        viewModel.setupPaymentMethods();
        if (paymentMethodsAdapter != null) {
            paymentMethodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setViewsData() {
    }
}
