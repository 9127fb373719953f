/*
 * Base screen that starts a card or wallet payment through the payment SDK and cancels the server
 * transaction whenever the payment does not succeed. A subclass supplies packageModel and fills
 * the view model's payment methods, selected position and donate response, then calls
 * startPayment. For stc pay, a dialog first collects a valid mobile number; other methods go
 * straight to payTabsConfig, which builds the SDK configuration from the donate response and the
 * user profile. The SDK reports back through onError, onPaymentCancel and onPaymentFinish. Each
 * non-approved outcome posts the stored paymentTransactionId to the cancel endpoint, while an
 * approved result moves to the thank-you or main screen.
 */
package com.fenravo.fenravo.view.paymentPackages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.PackageModel;
import com.fenravo.fenravo.Model.PayPageResponse;
import com.fenravo.fenravo.Model.PaymentMethod;
import com.fenravo.fenravo.Model.PaymentSDkInfo;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.donate.DonateActivity;
import com.fenravo.fenravo.view.donate.ThanksDonateActivity;
import com.fenravo.fenravo.viewModel.PaymentPackagesViewModel;
import com.payment.paymentsdk.PaymentSdkActivity;
import com.payment.paymentsdk.PaymentSdkConfigBuilder;
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkError;
import com.payment.paymentsdk.integrationmodels.PaymentSdkLanguageCode;
import com.payment.paymentsdk.integrationmodels.PaymentSdkShippingDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenFormat;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionType;
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackPaymentInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit2.Response;

import timber.log.Timber;

public abstract class PaymentActivity extends BaseMVVMActivity<PaymentPackagesViewModel> implements CallbackPaymentInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light status bar flag and getColor(int) both need API 23, so older devices keep the
        // theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.colorPrimary));
        }
        super.onCreate(savedInstanceState);

    }


    boolean isPayPalConfigured;
    AlertDialog stcpayAlertDialog;
    protected PackageModel packageModel;
    String mobileNumber = "";
    /**
     * Read once when the activity object is built. The billing, phone and country steps below all
     * use this same instance.
     */
    User student = AccountPreference.getUser();

    protected void startPayment() {
        // -1 means no payment method is selected, so nothing starts.
        int index = viewModel.getSelectedPaymentMethodPosition();
        if (index == -1) {
            return;
        }

        // A stored phone prefills the stc pay dialog and the billing phone. Without one,
        // mobileNumber stays empty and payTabsConfig falls back to a fixed number.
        if (student.getPhone() != null) {
            mobileNumber = student.getPhone();
        }
        // Closing the wallet dialog cancels this transaction before any payment config is built.
        paymentTransactionId = viewModel.getDonateResponse().getValue().fetchData().getPaymentTransactionId();
        // Only stc pay needs the phone dialog; every other method builds the configuration
        // immediately.
        if (viewModel.getPaymentMethodsList().get(index).getPaymentMethod() == PaymentMethod.PaymentMethodEnum.stcPay) {

            showStcpayAlertDialog();

        } else starPayTabsActivity(payTabsConfig());


    }

    /**
     * A null gateway means payTabsConfig found no PayTabs data in the donate response, and then no
     * SDK screen opens.
     */
    private void starPayTabsActivity(PaymentSdkConfigurationDetails gateway) {
        int index = viewModel.getSelectedPaymentMethodPosition();

        if (index != -1 && gateway != null) {

            // Card uses the card flow. Every other method, stc pay included, goes through the
            // alternative-methods flow, limited by setAlternativePaymentMethods.
            if (viewModel.getPaymentMethodsList().get(index).getPaymentMethod() == PaymentMethod.PaymentMethodEnum.card) {
                PaymentSdkActivity.startCardPayment(PaymentActivity.this, gateway, PaymentActivity.this);
            } else {
                PaymentSdkActivity.startAlternativePaymentMethods(PaymentActivity.this, gateway, PaymentActivity.this);
            }

        }
    }

    String paymentTransactionId;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    private PaymentSdkConfigurationDetails payTabsConfig() {
        // Returns null as soon as any link from the donate response down to its PayTabs info is
        // missing.
        if (viewModel.getDonateResponse().getValue() == null || viewModel.getDonateResponse().getValue().fetchData() == null
                || viewModel.getDonateResponse().getValue().fetchData().getPaymentInfo() == null || viewModel.getDonateResponse().getValue().fetchData().getPaymentInfo().getPaytabs() == null)
            return null;


        // These constructor values are placeholders. Phone, email, name, country code and city are
        // replaced below, while state, street and zip keep these values.
        PaymentSdkBillingDetails billingDetails = new PaymentSdkBillingDetails("City", "iso Country code",
                "email1@domain.example", "App User", "phone", "state",
                "address street", "zip");

        PaymentSdkShippingDetails shippingDetails = new PaymentSdkShippingDetails("City", "2 digit iso Country code",
                "email1@domain.example", "App User", "phone", "state",
                "address street", "zip");
        // A blank mobile number, whether from the profile or never entered, falls back to the
        // fixed number for both billing and shipping.
        if (mobileNumber == null || mobileNumber.trim().isEmpty()) {

            billingDetails.setPhone("+966111111111");
            shippingDetails.setPhone("+966111111111");

        } else {
            billingDetails.setPhone(mobileNumber);
            shippingDetails.setPhone(mobileNumber);

        }

        // The city chosen here is overwritten by the country-code step below, which sets the city
        // in both of its branches.
        if (student.getCountry() == null || student.getCountry().trim().isEmpty()) {

            billingDetails.setCity("Cairo");
            shippingDetails.setCity("Cairo");

        } else {
            billingDetails.setCity(student.getCountry());
            shippingDetails.setCity(student.getCountry());

        }

        if (student.getEmail() == null || student.getEmail().trim().isEmpty()) {

            billingDetails.setEmail("unknown@app.example");
            shippingDetails.setEmail("unknown@app.example");

        } else {
            billingDetails.setEmail(student.getEmail());
            shippingDetails.setEmail(student.getEmail());

        }

        // card payments only accept names without Arabic letters
        if (student.getFullName() != null && !student.getFullName().trim().isEmpty() && (Utils.isStringNotContainsArabic(student.getFullName())
                || viewModel.getPaymentMethodsList().get(viewModel.getSelectedPaymentMethodPosition()).getPaymentMethod() != PaymentMethod.PaymentMethodEnum.card)) {

            billingDetails.setName(student.getFullName());
            shippingDetails.setName(student.getFullName());

        } else {
            billingDetails.setName("App User");
            shippingDetails.setName("App User");

        }

        // getCountryCode never returns null or an empty string, so the "sa" branch is reached only
        // for a whitespace-only stored country such as "  ".
        String countryCode = getCountryCode();
        if (countryCode != null && !countryCode.trim().isEmpty()) {
            billingDetails.setCountryCode(countryCode);
            billingDetails.setCity(countryCode);
            shippingDetails.setCountryCode(countryCode);
            shippingDetails.setCity(countryCode);
        } else {
            billingDetails.setCountryCode("sa");
            billingDetails.setCity("sa");
            shippingDetails.setCountryCode("sa");
            shippingDetails.setCity("sa");
        }


        PaymentSDkInfo data = viewModel.getDonateResponse().getValue().fetchData().getPaymentInfo().getPaytabs();
        // Refreshed from the same response so the cancel call matches the transaction this
        // configuration is built for.
        paymentTransactionId = viewModel.getDonateResponse().getValue().fetchData().getPaymentTransactionId();
        String selected_package_name;
        // Description priority: the view model's package name, then packageModel's name, then
        // empty, which the builder turns into "donation".
        if (viewModel.selected_package_name != null) {
            selected_package_name = viewModel.selected_package_name;
        } else if (packageModel != null) {
            selected_package_name = packageModel.getName();
        } else
            selected_package_name = "";

        PaymentSdkLanguageCode language = PaymentSdkLanguageCode.EN;

        // The stored language "ar" switches the SDK screens to Arabic; any other value keeps
        // English.
        if (Perference.getLang(this).equals("ar")) {
            language = PaymentSdkLanguageCode.AR;
        }
        Log.d("paymentdescription", selected_package_name);
        // The total is rounded to two decimals with HALF_EVEN. For example, 10.125 becomes 10.12
        // and 10.135 becomes 10.14. The reference id becomes the cart id, the card is tokenised in
        // Hex32 format, and the billing and shipping screens are hidden because those details are
        // filled in here.
        return new PaymentSdkConfigBuilder(viewModel.getDonateResponse().getValue().fetchData().getPaymentInfo().getPaytabs().getProfileId(),
                data.getServerKey(), data.getClientKey(),
                BigDecimal.valueOf(viewModel.getDonateResponse().getValue().fetchData().getTotal()).setScale(2, RoundingMode.HALF_EVEN).doubleValue(), viewModel.getDonateResponse().getValue().fetchData().getCurrency())
                .setCartDescription(selected_package_name.isEmpty() ? "donation" : selected_package_name)
                .setLanguageCode(language)
                .setBillingData(billingDetails)
                .setMerchantCountryCode(data.getMerchantCountryCode())
                .setShippingData(shippingDetails)
                .setCartId(viewModel.getDonateResponse().getValue().fetchData().getReferenceId())
                .setTransactionType(PaymentSdkTransactionType.SALE)
                .setTokenise(PaymentSdkTokenise.MERCHANT_MANDATORY, new PaymentSdkTokenFormat.Hex32Format())
                .showBillingInfo(false)
                .showShippingInfo(false)
                .forceShippingInfo(false)
                .setAlternativePaymentMethods(viewModel.getAlterNativePayment())
                .setScreenTitle(getResources().getString(R.string.payment))
                .build();
    }

    /**
     * Lookup order: the profile country, then the SIM's ISO code, then "SA". The final fallback is
     * also written back into the user object so later calls see it.
     */
    private String getCountryCode() {
        String country = student.getCountry();
        if (country == null || country.isEmpty()) {
            country = Helper.getCountryCodeISOFromSIM(StudentApp.getInstance().getApplicationContext());
        }
        if (country == null || country.isEmpty()) {
            student.setCountry("SA");
            country = "SA";
        }
        Timber.v("country code " + country);
        return country;
    }

    /**
     * An SDK error is shown with its message, reported through the view model, and the server
     * transaction is then cancelled.
     */
    @Override
    public void onError(PaymentSdkError paymentSdkError) {
        Timber.v("Payment Error " + paymentSdkError.getMsg() + " " + paymentSdkError.getCode() + " " + paymentSdkError.toString());
        Toast.makeText(PaymentActivity.this, getString(R.string.payment_error) + paymentSdkError.getMsg(), Toast.LENGTH_LONG).show();
        viewModel.sendPaymentFailed(paymentSdkError.toString());
        cancelPaymentApi();

    }

    /**
     * Posts paymentTransactionId to the cancel endpoint on an IO thread and handles the reply on
     * the main thread, where toasts can be shown.
     */
    private void cancelPaymentApi() {
        HashMap<String, String> body = new HashMap<>();
        body.put("paymentTransactionId", paymentTransactionId);

        ApiManager apiManager = new ApiManager();
        apiManager.getPaymentCalls(true).cancelPayment(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> response)
                .subscribe(new DisposableSingleObserver<Response<BaseResponse>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Log.e("PAYMENT_Canceled", new Gson().toJson(response.body()));
                            Log.e("paymentTransactionId", String.valueOf(paymentTransactionId));
                            Toast.makeText(PaymentActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            // After the server's own message, status code 200 shows a fixed
                            // success text and any other code shows a fixed failure text.
                            if (response.body().getStatusCode() == 200) {
                                Toast.makeText(PaymentActivity.this, "تم الغاء عملية الشراء بنجاح", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PaymentActivity.this, "لم يتم الغاء عملية الشراء بنجاح", Toast.LENGTH_LONG).show();
                            }

                        } else if (response.body() != null) {
                            Toast.makeText(PaymentActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("exception", e.toString());
                        // Only connection, unknown-host and timeout failures reach the user; every
                        // other error is just logged.
                        if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                            Toast.makeText(PaymentActivity.this, e.toString(), Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }


    @Override
    public void onPaymentCancel() {
        Timber.v("Payment cancelled ");
        Toast.makeText(PaymentActivity.this, getString(R.string.payment_cancelled), Toast.LENGTH_LONG).show();
        // Cancelling in the SDK also cancels the transaction on the server, the same way an error
        // does.
        cancelPaymentApi();
    }

    @Override
    public void onPaymentFinish(PaymentSdkTransactionDetails paymentSdkTransactionDetails) {
        Timber.v("Payment finished %s", paymentSdkTransactionDetails.toString());
        // A response status of "A" is the only result treated as success. Any other status is
        // reported and cancelled, and a missing result is cancelled without calling
        // sendPaymentFailed.
        if (paymentSdkTransactionDetails.getPaymentResult() != null && paymentSdkTransactionDetails.getPaymentResult().getResponseStatus() != null)
            if (paymentSdkTransactionDetails.getPaymentResult().getResponseStatus().equals("A")) {
                showCompleteTransactionDialog(getResources().getString(R.string.completed_payment_message) + paymentSdkTransactionDetails.getTransactionReference());
            } else {
                Toast.makeText(PaymentActivity.this, getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
                viewModel.sendPaymentFailed(paymentSdkTransactionDetails.toString());
                cancelPaymentApi();
            }
        else {
            Toast.makeText(PaymentActivity.this, getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
            cancelPaymentApi();
        }
    }

    protected void showCompleteTransactionDialog(String message) {
        // A non-null DonateActivity.ActivityName goes straight to the thank-you screen. Otherwise
        // a confirmation dialog showing the message leads to the main screen.
        if (DonateActivity.ActivityName != null) {
            moveToThankYouActivity();
        } else
            DialogUtils.showTitleAndConfirmDialog(this, message, "", getResources().getString(R.string.ok), false, this::moveToMainActivity);
    }

    protected void moveToMainActivity() {
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
        // finishAffinity closes this task's activities, so pressing back cannot reopen the payment
        // flow.
        finishAffinity();
    }

    private void moveToThankYouActivity() {
        Intent intent = new Intent(this, ThanksDonateActivity.class);
        startActivity(intent);
        finishAffinity();
    }


    /**
     * Collects the stc pay number before the SDK starts. The picker is bound to the phone field
     * and prefilled with any known number.
     */
    private void showStcpayAlertDialog() {

        View rowView = LayoutInflater.from(this).inflate(R.layout.stcpay_mobile_layout, null, false);


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        // this is set the view from XML inside AlertDialog
        builder.setView(rowView);
        // Dismissing the dialog with back or an outside tap only closes it. Only the close button
        // also cancels the transaction on the server.
        builder.setCancelable(true);

        stcpayAlertDialog = builder.create();

        ButtonUniqueLight btn_continue = rowView.findViewById(R.id.continue_but);
        ButtonUniqueLight btn_close = rowView.findViewById(R.id.cancel_but);
        CountryCodePicker mCountryCodePicker = rowView.findViewById(R.id.countryCodePicker);
        EditText carrierEditText = rowView.findViewById(R.id.et_phone);

        mCountryCodePicker.registerCarrierNumberEditText(carrierEditText);

        if (mobileNumber != null && !mobileNumber.isEmpty()) {
            mCountryCodePicker.setFullNumber(mobileNumber);
        }


        btn_close.setOnClickListener((v) ->
        {
            stcpayAlertDialog.dismiss();
            cancelPaymentApi();
        });


        btn_continue.setOnClickListener((v) ->
        {
            // Only a number the picker accepts as complete is stored, in plus-prefixed form, and
            // used for the configuration. Otherwise the dialog stays open with a toast.
            if (mCountryCodePicker.isValidFullNumber()) {
                mobileNumber = mCountryCodePicker.getFullNumberWithPlus();
                stcpayAlertDialog.dismiss();
                starPayTabsActivity(payTabsConfig());
            } else {
                Toast.makeText(PaymentActivity.this, getString(R.string.mobile_number_required), Toast.LENGTH_LONG).show();
            }
        });

        stcpayAlertDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog while the activity is destroyed keeps it from outliving its
        // window.
        super.onDestroy();
        if (stcpayAlertDialog != null)
            stcpayAlertDialog.dismiss();
    }


}
