/*
 * Wraps the donation hour choices and their unit price with the reply's status code and message.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

/**
 * Donation hour choices; hourPrice is the price of one hour.
 */
public class HourListResponseModel {

    private int statusCode;
    private String message;
    private int hourPrice;
    /**
     * Each entry pairs an hour label with its own price.
     */
    private ArrayList<HourPriceModel> data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getHourPrice() {
        return hourPrice;
    }

    public ArrayList<HourPriceModel> getData() {
        return data;
    }
}
