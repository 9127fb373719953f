/*
 * Drives buying a package or donating hours: it loads the package list, builds the payment-method
 * list from that response, sends checkout or donation requests carrying the selected method,
 * validates promo codes, and reports payment failures. paymentMethodsList is shared state, rebuilt
 * by setupPaymentMethods from the last packagesObserver value; the selection is read back by
 * position through getSelectedPaymentMethodPosition. The expected order is getAllPackages, then
 * setupPaymentMethods once that response has arrived, then a checkout. The checkout result kept in
 * checkoutResponse supplies the reference id later read by sendPaymentFailed.
 */
package com.fenravo.fenravo.viewModel;

import com.google.gson.Gson;
import com.fenravo.common.Constants;
import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.HourListResponseModel;
import com.fenravo.fenravo.Model.PackagesResponse;
import com.fenravo.fenravo.Model.PayPageResponse;
import com.fenravo.fenravo.Model.PaymentMethod;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.payment.paymentsdk.integrationmodels.PaymentSdkApms;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PaymentPackagesViewModel extends BaseViewModel {
    /**
     * Set by the caller; newPackageSelected and validatePromoCode both send it as "packageId".
     */
    public String selected_package_id;
    public String selected_package_Month;
    public String selected_package_name;
    /**
     * Written only by oldPackageSelected; selectedOldPackageName is never written in this class.
     */
    public String selectedOldPackageId = null;
    public String selectedOldPackageName = null;


    SingleLiveEvent<IViewState<BaseResponse>> freeMinutesObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<HourListResponseModel>> hourListObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<PackagesResponse>> packagesObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<PayPageResponse>> checkoutResponse = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<PayPageResponse>> promoCodeObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<CurrentPakageResponseModel>> currentPackagesObserver = new SingleLiveEvent<>();
    /**
     * Keeps the order of the server's method names, so a position returned by
     * getSelectedPaymentMethodPosition indexes straight into it.
     */
    ArrayList<PaymentMethod> paymentMethodsList = new ArrayList<>();

    public ArrayList<PaymentMethod> getPaymentMethodsList() {
        return paymentMethodsList;
    }

    public SingleLiveEvent<IViewState<BaseResponse>> getFreeMinutesObserver() {
        return freeMinutesObserver;
    }

    public SingleLiveEvent<IViewState<HourListResponseModel>> getHourListObserver() {
        return hourListObserver;
    }

    public SingleLiveEvent<IViewState<PackagesResponse>> getPackagesObserver() {
        return packagesObserver;
    }

    public SingleLiveEvent<IViewState<PayPageResponse>> getCheckoutResponse() {
        return checkoutResponse;
    }

    public SingleLiveEvent<IViewState<CurrentPakageResponseModel>> getCurrentPackagesObserver() {
        return currentPackagesObserver;
    }

    public SingleLiveEvent<IViewState<PayPageResponse>> getPromoCodeObserver() {
        return promoCodeObserver;
    }

    /**
     * The argument is sent under the "freeCode" key, and the response arrives on
     * freeMinutesObserver.
     */
    public void applyFreeMinutes(String minutes) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("freeCode", minutes);
        executeCall(new ApiManager().getPaymentCalls(true).applyFreeMinutes(map), freeMinutesObserver);
    }

    public void getDonationHoursList() {
        executeCall(new ApiManager().getPaymentCalls(true).getDonation(), hourListObserver);
    }

    /**
     * The currency string is sent as the only request field. setupPaymentMethods later reads the
     * payment methods from this response.
     */
    public void getAllPackages(String currency) {
        HashMap<String, String> map = new HashMap<>();
        map.put("currency", currency);
        executeCall(new ApiManager().getPaymentCalls(true).getAllPackages(map), packagesObserver);
    }

    /**
     * Fills in the shared checkout fields and sends the request. Constants.invitationCode takes
     * priority over Constants.invitingID, and with both null no "invitingCode" key is sent.
     * "paymentMethod" and "isRenewable" are added only when a method is selected. isRenewable
     * becomes true only if the caller asked for renewal and the selected method is card, so a
     * renewable paypal request is sent with isRenewable false.
     */
    private void checkout(HashMap<String, Object> map , boolean isRenewable) {

        if (Constants.invitationCode != null)
            map.put("invitingCode", Constants.invitationCode);
        else if (Constants.invitingID != null)
            map.put("invitingCode", Constants.invitingID);


        int selectedPaymentMethodPosition = getSelectedPaymentMethodPosition();
        if (paymentMethodsList != null && !paymentMethodsList.isEmpty() && selectedPaymentMethodPosition != -1) {
            map.put("paymentMethod", paymentMethodsList.get(selectedPaymentMethodPosition).getPaymentMethod().toString());
            if(isRenewable& paymentMethodsList.get(selectedPaymentMethodPosition).getPaymentMethod() == PaymentMethod.PaymentMethodEnum.card)
                map.put("isRenewable", true);
            else
                map.put("isRenewable", false);
        }
        // Logs the full request map at error level before sending.
        Timber.e("PAYMENT_CHECKOUT_RAW %s",new Gson().toJson(map));
        executeCall(new ApiManager().getPaymentCalls(true).checkout(map), checkoutResponse);

    }

    /**
     * promoCode must be non-null because isEmpty is called on it; an empty string leaves the
     * "promoCode" key out. The package id comes from selected_package_id, which the caller must
     * set first.
     */
    public void newPackageSelected(String promoCode,boolean isRenewable) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("packageId", selected_package_id);

        if (!promoCode.isEmpty())
            map.put("promoCode", promoCode);

        checkout(map,isRenewable);
    }

    /**
     * Donation results go here rather than to checkoutResponse, so sendPaymentFailed finds no
     * reference id from a donation.
     */
    SingleLiveEvent<IViewState<PayPageResponse>> donateResponse = new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<PayPageResponse>> getDonateResponse() {
        return donateResponse;
    }

    /**
     * The "hours" key is always sent. With no method selected, the request goes out without a
     * payment method.
     */
    public void Donate(boolean isRenewable, String hours) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("hours", hours);

        // Uses the same selection and card-only renewal rule as checkout, but adds no inviting
        // code and no promo code.
        int selectedPaymentMethodPosition = getSelectedPaymentMethodPosition();
        if (paymentMethodsList != null && !paymentMethodsList.isEmpty() && selectedPaymentMethodPosition != -1) {
            map.put("paymentMethod", paymentMethodsList.get(selectedPaymentMethodPosition).getPaymentMethod().toString());
            if(isRenewable& paymentMethodsList.get(selectedPaymentMethodPosition).getPaymentMethod() == PaymentMethod.PaymentMethodEnum.card)
                map.put("isRenewable", true);
            else
                map.put("isRenewable", false);
        }

        executeCall(new ApiManager().getPaymentCalls(true).DonateApi(map),donateResponse);
    }

    /**
     * Records the id in selectedOldPackageId and always passes isRenewable false, so a selected
     * method is sent with "isRenewable" false.
     */
    public void oldPackageSelected(String packageId, String promoCode) {
        HashMap<String, Object> map = new HashMap<>();
        selectedOldPackageId = packageId;
        map.put("packageId", packageId);

        if (!promoCode.isEmpty())
            map.put("promoCode", promoCode);
        checkout(map,false);
    }

    public void getCurrentPackage() {
        executeCall(new ApiManager().getPackagesCalls(true).getCurrentPackages(), currentPackagesObserver);
    }

    /**
     * Sends the logged-in user's id from AccountPreference along with selected_package_id and the
     * code. AccountPreference.getUser() must return a user here, or getId() throws. The response
     * goes to promoCodeObserver.
     */
    public void validatePromoCode(String promoCode) {
        HashMap<String, String> body = new HashMap<>();
        body.put("id", AccountPreference.getUser().getId());
        body.put("packageId", selected_package_id);
        body.put("promoCode", promoCode);
        Timber.e("PAYMENT_PAGE_RAW %s", new Gson().toJson(body));
        executeCall(new ApiManager().getPaymentCalls(true).validatePromoCode(body), promoCodeObserver);
    }

    /**
     * Scans in list order and returns the first index whose method reports isSelected. It returns
     * -1 when the list is null or nothing is selected; if several are selected, the lowest index
     * wins.
     */
    public int getSelectedPaymentMethodPosition() {
        if (this.paymentMethodsList == null)
            return -1;
        for (int i = 0; i < this.paymentMethodsList.size(); i++) {
            if (this.paymentMethodsList.get(i).isSelected())
                return i;
        }
        return -1;
    }

    /**
     * Returns without touching the list when the package response, its data or its method names
     * are missing, so an earlier list survives. Otherwise it clears the list and rebuilds it from
     * the server's names. Each name is lower-cased and compared with a lower-cased enum name, and
     * names with no match are skipped. For example, ["Card", "fawry", "other"] yields card with
     * ic_visa, then fawry with ic_fawry. A name repeated by the server is added twice. The list
     * holds new PaymentMethod objects afterwards.
     */
    public void setupPaymentMethods() {
        if (getPackagesObserver().getValue() == null || getPackagesObserver().getValue().fetchData() == null ||
                getPackagesObserver().getValue().fetchData().getPaymentMethods() == null)
            return;
        this.paymentMethodsList.clear();
        Timber.v("payment list size" + paymentMethodsList.size());
        for (int i = 0; i < getPackagesObserver().getValue().fetchData().getPaymentMethods().size(); i++) {
            //card
            if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.card.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.card, R.drawable.ic_visa));
                //paypal
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.paypal.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.paypal, R.drawable.ic_paypal));
                //unionPay
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.unionPay.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.unionPay, R.drawable.union_pay2));
                //stcPay
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.stcPay.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.stcPay, R.drawable.stcpay2));
                //valu
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.valu.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.valu, R.drawable.valu));
                //fawry
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.fawry.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.fawry, R.drawable.ic_fawry));
                //knet
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.knet.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.knet, R.drawable.knet_ic));
                //meezaQR
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.meezaQR.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.meezaQR, R.drawable.meza2));
                //omannet
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.omannet.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.omannet, R.drawable.omannet));

                //samsungPay
            } else if (getPackagesObserver().getValue().fetchData().getPaymentMethods().get(i).toLowerCase()
                    .equals(PaymentMethod.PaymentMethodEnum.samsungPay.toString().toLowerCase())) {
                this.paymentMethodsList.add(new PaymentMethod(PaymentMethod.PaymentMethodEnum.samsungPay, R.drawable.ic_samsung_pay_logo));
            }
        }
    }

    /**
     * Turns the selected method into at most one PaymentSdkApms entry for the payment SDK. An
     * empty list results when nothing is selected, or when the selection is card, paypal or
     * samsungPay.
     */
    public List<PaymentSdkApms> getAlterNativePayment() {
        ArrayList<PaymentSdkApms> paymentSdkAlternatePaymentMethods = new ArrayList<>();
        int selectedPaymentMeathodPosition = this.getSelectedPaymentMethodPosition();
        if(selectedPaymentMeathodPosition !=-1) {
            PaymentMethod paymentMethod = this.paymentMethodsList.get(selectedPaymentMeathodPosition);
            if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.fawry) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.FAWRY);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.knet) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.KNET_CREDIT);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.valu) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.VALU);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.omannet) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.OMAN_NET);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.meezaQR) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.MEEZA_QR);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.stcPay) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.STC_PAY);
            } else if (paymentMethod.getPaymentMethod() == PaymentMethod.PaymentMethodEnum.unionPay) {
                paymentSdkAlternatePaymentMethods.add(PaymentSdkApms.UNION_PAY);
            }
        }
        return paymentSdkAlternatePaymentMethods;
    }

    /**
     * Attaches "refId" from the last checkout response when that response, its data and its
     * reference id all exist. "errorMessage" is always sent. The request is subscribed directly on
     * the io scheduler rather than through executeCall, so no observer receives the result;
     * success and error are only logged.
     */
    public void sendPaymentFailed(String errorMessage) {
        HashMap<String, String> mHashMap = new HashMap<>();
        if(this.getCheckoutResponse().getValue()!= null && this.getCheckoutResponse().getValue().fetchData()!=null&&
                this.getCheckoutResponse().getValue().fetchData().getReferenceId()!=null )
            mHashMap.put("refId",getCheckoutResponse().getValue().fetchData().getReferenceId());
        mHashMap.put("errorMessage",errorMessage);
        new ApiManager().getPaymentCalls(true).logPaymentError(mHashMap)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                response -> Timber.v("payment sucess status code "+response.getStatusCode()),
                error -> Timber.v("payment sucess status code "+error.getMessage()));
    }


}
