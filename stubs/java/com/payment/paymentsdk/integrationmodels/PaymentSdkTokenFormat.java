// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

public abstract class PaymentSdkTokenFormat {

    public static class Hex32Format extends PaymentSdkTokenFormat {
    }
}
