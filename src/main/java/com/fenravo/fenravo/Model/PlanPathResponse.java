/*
 * Wraps the list of plan path parts with the reply's status code and message, read through
 * getters.
 */
package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.plan.PlanPathPartModel;

import java.util.ArrayList;

public class PlanPathResponse {

    private int statusCode;
    private String message;
    private ArrayList<PlanPathPartModel> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PlanPathPartModel> getItems() {
        return items;
    }
}
