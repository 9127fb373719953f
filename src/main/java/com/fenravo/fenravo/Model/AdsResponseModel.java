/*
 * Wraps the ads reply: a status code, a message and the list of home banners, all read through
 * getters.
 */
package com.fenravo.fenravo.Model;

import java.util.List;

public class AdsResponseModel {

    private int statusCode;
    private String message;
    private List<AdModel> ads;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<AdModel> getAds() {
        return ads;
    }
}
