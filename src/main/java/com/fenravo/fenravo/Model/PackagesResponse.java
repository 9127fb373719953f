package com.fenravo.fenravo.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages on sale and the payment methods offered for them (card, paypal, stcPay, ...).
 */
public class PackagesResponse {

    private int statusCode;
    private String message;
    private ArrayList<PackageModel> packages;
    private List<String> paymentMethods;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PackageModel> getPackages() {
        return packages;
    }

    public List<String> getPaymentMethods() {
        return paymentMethods;
    }
}
