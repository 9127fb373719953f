/*
 * Wraps the list of help topics, each a title and a url, with the reply's status code and message.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class HelpResponse {

    private int statusCode;
    private String message;
    private ArrayList<HelpModel> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<HelpModel> getItems() {
        return items;
    }
}
