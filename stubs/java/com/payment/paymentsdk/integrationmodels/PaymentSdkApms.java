// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

public enum PaymentSdkApms {
    FAWRY, KNET_CREDIT, VALU, OMAN_NET, MEEZA_QR, STC_PAY, UNION_PAY
}
