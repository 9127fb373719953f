/*
 * Holds a reply's status code, message and a list of SchoolModel items; there are no setters, so
 * the values are only read here.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class SchoolsResponse {

    private int statusCode;
    private String message;
    private ArrayList<SchoolModel> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SchoolModel> getItems() {
        return items;
    }
}
