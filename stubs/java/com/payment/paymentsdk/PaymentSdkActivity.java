// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails;
import com.payment.paymentsdk.integrationmodels.PaymentSdkError;
import com.payment.paymentsdk.sharedclasses.interfaces.CallbackPaymentInterface;

/** Opens no payment screen: every payment ends unpaid, with the error "payment not available". */
public class PaymentSdkActivity {

    public static void startCardPayment(Activity activity, PaymentSdkConfigurationDetails config,
                                        CallbackPaymentInterface callback) {
        notAvailable(callback);
    }

    public static void startAlternativePaymentMethods(Activity activity, PaymentSdkConfigurationDetails config,
                                                      CallbackPaymentInterface callback) {
        notAvailable(callback);
    }

    private static void notAvailable(CallbackPaymentInterface callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onError(new PaymentSdkError(null, "payment not available")));
    }
}
