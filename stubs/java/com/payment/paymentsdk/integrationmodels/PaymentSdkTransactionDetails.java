// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

/** Never created here: the stand-in reports no finished payment. */
public class PaymentSdkTransactionDetails {

    public static class PaymentResult {

        public String getResponseStatus() {
            return null;
        }
    }

    public PaymentResult getPaymentResult() {
        return null;
    }

    public String getTransactionReference() {
        return null;
    }
}
