/*
 * Holds a reply's status code, message and a list of Ticket items, each carrying its own replies.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class TicketsResponse {

    private int statusCode;
    private String message;
    private ArrayList<Ticket> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Ticket> getItems() {
        return items;
    }
}
