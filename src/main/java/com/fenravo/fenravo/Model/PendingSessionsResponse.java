package com.fenravo.fenravo.Model;

/**
 * The last call the student has not rated yet, or no call.
 */
public class PendingSessionsResponse {

    private int statusCode;
    private String message;
    private CallLog call;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public CallLog getCall() {
        return call;
    }
}
