package com.fenravo.fenravo.Model;

/**
 * Reply of checkout, donate and promo-code checks. 201 means added without payment; 200 with
 * paymentUrl opens the web page, 200 with tranRef means already paid, otherwise the payment SDK
 * runs with paymentInfo.
 */
public class PayPageResponse {

    private int statusCode;
    private String message;
    private String paymentUrl;
    private String tranRef;
    private PaymentInfo paymentInfo;
    private String paymentTransactionId;
    private double total;
    private String currency;
    private String referenceId;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getTranRef() {
        return tranRef;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public double getTotal() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public static class PaymentInfo {
        private PaymentSDkInfo paytabs;

        public PaymentSDkInfo getPaytabs() {
            return paytabs;
        }
    }
}
