/*
 * Reply of an account freeze: the status code, the message and the freeze end date as a string.
 */
package com.fenravo.fenravo.Model;

public class FreezeAccountResponseModel {

    private int statusCode;
    private String message;
    private String freezeEndDate;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getFreezeEndDate() {
        return freezeEndDate;
    }
}
