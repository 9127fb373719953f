// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.sharedclasses.interfaces;

import com.payment.paymentsdk.integrationmodels.PaymentSdkError;
import com.payment.paymentsdk.integrationmodels.PaymentSdkTransactionDetails;

public interface CallbackPaymentInterface {
    void onError(PaymentSdkError error);

    void onPaymentFinish(PaymentSdkTransactionDetails transactionDetails);

    void onPaymentCancel();
}
