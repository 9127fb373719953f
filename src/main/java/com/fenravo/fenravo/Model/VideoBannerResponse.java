package com.fenravo.fenravo.Model;

/**
 * The "get to know" video; item is null when there is none.
 */
public class VideoBannerResponse {

    private int statusCode;
    private String message;
    private AdModel item;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public AdModel getItem() {
        return item;
    }
}
