/*
 * Wraps the single donation returned by a donate request, with the reply's status code and
 * message.
 */
package com.fenravo.fenravo.Model;

public class DonateDataResponse {

    private int statusCode;
    private String message;
    private DonationItem data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public DonationItem getData() {
        return data;
    }
}
