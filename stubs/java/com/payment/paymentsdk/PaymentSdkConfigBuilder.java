// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk;

import com.payment.paymentsdk.integrationmodels.PaymentSdkApms;
import com.payment.paymentsdk.integrationmodels.PaymentSdkBillingDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkLanguageCode;
import com.payment.paymentsdk.integrationmodels.PaymentSdkShippingDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenFormat;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionType;

import java.util.List;

/** Takes the settings and drops them: the stand-in SDK never pays. */
public class PaymentSdkConfigBuilder {

    public PaymentSdkConfigBuilder(String profileId, String serverKey, String clientKey, double amount, String currency) {
    }

    public PaymentSdkConfigBuilder setCartDescription(String cartDescription) {
        return this;
    }

    public PaymentSdkConfigBuilder setLanguageCode(PaymentSdkLanguageCode languageCode) {
        return this;
    }

    public PaymentSdkConfigBuilder setBillingData(PaymentSdkBillingDetails billingDetails) {
        return this;
    }

    public PaymentSdkConfigBuilder setMerchantCountryCode(String merchantCountryCode) {
        return this;
    }

    public PaymentSdkConfigBuilder setShippingData(PaymentSdkShippingDetails shippingDetails) {
        return this;
    }

    public PaymentSdkConfigBuilder setCartId(String cartId) {
        return this;
    }

    public PaymentSdkConfigBuilder setTransactionType(PaymentSdkTransactionType transactionType) {
        return this;
    }

    public PaymentSdkConfigBuilder setTokenise(PaymentSdkTokenise tokenise, PaymentSdkTokenFormat tokenFormat) {
        return this;
    }

    public PaymentSdkConfigBuilder showBillingInfo(boolean show) {
        return this;
    }

    public PaymentSdkConfigBuilder showShippingInfo(boolean show) {
        return this;
    }

    public PaymentSdkConfigBuilder forceShippingInfo(boolean force) {
        return this;
    }

    public PaymentSdkConfigBuilder setAlternativePaymentMethods(List<PaymentSdkApms> apms) {
        return this;
    }

    public PaymentSdkConfigBuilder setScreenTitle(String screenTitle) {
        return this;
    }

    /**
     * The returned details carry none of the values set above, whereas the real builder packs them
     * into the configuration it returns.
     */
    public PaymentSdkConfigurationDetails build() {
        return new PaymentSdkConfigurationDetails();
    }
}
