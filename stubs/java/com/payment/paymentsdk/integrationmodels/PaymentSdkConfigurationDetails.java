// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

public class PaymentSdkConfigurationDetails {
}
