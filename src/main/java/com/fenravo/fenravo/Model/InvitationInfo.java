/*
 * Wraps one Info object with the reply's status code and message.
 */
package com.fenravo.fenravo.Model;

public class InvitationInfo {

    private int statusCode;
    private String message;
    private Info info;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Info getInfo() {
        return info;
    }
}
