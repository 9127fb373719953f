/*
 * Holds a reply's status code, message and the student's rate as a float, all read through getters
 * only.
 */
package com.fenravo.fenravo.Model;

public class RateResponse {

    private int statusCode;
    private String message;
    private float studentRate;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public float getStudentRate() {
        return studentRate;
    }
}
