package com.fenravo.fenravo.Model;

import java.util.ArrayList;

/**
 * One page of the calls that used minutes of a package.
 */
public class PackageLogsResponse {

    private int statusCode;
    private String message;
    private ArrayList<CallLog> logs;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CallLog> getLogs() {
        return logs;
    }
}
