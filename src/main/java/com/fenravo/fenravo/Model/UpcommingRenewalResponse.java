/*
 * Holds a reply's status code, message and the upcoming renewals as a List of
 * UpcommingRenewalData, read through getters only.
 */
package com.fenravo.fenravo.Model;

import java.util.List;

public class UpcommingRenewalResponse {

    private int statusCode;
    private String message;
    private List<UpcommingRenewalData> data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<UpcommingRenewalData> getData() {
        return data;
    }
}
