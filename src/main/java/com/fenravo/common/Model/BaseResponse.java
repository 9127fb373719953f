package com.fenravo.common.Model;

/**
 * The status fields every response body carries. Business errors arrive with HTTP 200 and a
 * statusCode other than 200 in the body, together with a message to show.
 */
public class BaseResponse {
    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
