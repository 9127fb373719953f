package com.fenravo.fenravo.Model;

/**
 * uuid is the token put into the donation page URL.
 */
public class StudentTokenResponse {

    private int statusCode;
    private String message;
    private String uuid;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }
}
