/*
 * Wraps one page of dependents with the reply's status code and message.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

/**
 * One page of dependents; totalDependents counts all of them.
 */
public class DependentModelResponse {

    private int statusCode;
    private String message;
    private ArrayList<Dependent> items;
    /**
     * Counts every dependent, so it can exceed items.size() when more pages remain.
     */
    private int totalDependents;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Dependent> getItems() {
        return items;
    }

    public int getTotalDependents() {
        return totalDependents;
    }
}
