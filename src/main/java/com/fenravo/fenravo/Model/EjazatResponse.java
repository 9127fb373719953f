/*
 * Wraps the list of ejaza names with the reply's status code and message; entries are bare strings
 * with no ids.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

/**
 * The ejaza names teachers can be filtered by.
 */
public class EjazatResponse {

    private int statusCode;
    private String message;
    private ArrayList<String> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
