/*
 * Wraps a list of donations with the reply's status code and message, read through getters.
 */
package com.fenravo.fenravo.Model;

import java.util.List;

public class DonationListResponseModel {

    private int statusCode;
    private String message;
    private List<DonationItem> data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<DonationItem> getData() {
        return data;
    }
}
