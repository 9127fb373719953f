/*
 * Holds a response with a message, an action, a status code and a list of strings. The class has
 * only getters, so any field that is never filled stays null or zero.
 */
package com.fenravo.common.Model;

import java.util.ArrayList;

public class RegionResponseModel {
    private String message;
    private String action;
    private int statusCode;
    private ArrayList<String> data;

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ArrayList<String> getData() {
        return data;
    }
}
