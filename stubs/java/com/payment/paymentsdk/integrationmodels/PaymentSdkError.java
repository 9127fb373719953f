// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

public class PaymentSdkError {

    private final Integer code;
    private final String msg;

    public PaymentSdkError(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "PaymentSdkError(code=" + code + ", msg=" + msg + ")";
    }
}
