/*
 * Holds a reply's status code, message and a list of teachers as User items, read through getters
 * only.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class TeachersResponse {

    private int statusCode;
    private String message;
    private ArrayList<User> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<User> getItems() {
        return items;
    }
}
