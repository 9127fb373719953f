/*
 * Gathers what the call flow reads once a call is created: the call record, both users, the
 * student's minute balance, the time limits and the api key and session token strings. No field
 * has a setter, so every value is only read through getters.
 */
package com.fenravo.fenravo.Model;

/**
 * Reply of create-call-log (and of joining a reservation). Durations are in seconds; the student's
 * minutes come in studentDurations.
 */
public class CreateCallResponseModel {

    private int statusCode;
    private String message;
    private boolean enableCallLogs;
    private CallLog call;
    /**
     * Reuses the consumed-package model, so remaining and total minutes and the freeze state
     * arrive together with the call.
     */
    private ConsumedPakageResponseModel studentDurations;
    private double maxCallDuration;
    private double delayTimeAfterEndingCall;
    /**
     * Unlike the two limits above, this is an int, so it carries whole seconds only.
     */
    private int ringingDuration;
    private String callApiKey;
    private String studentSessionToken;
    private User student;
    private User teacher;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean getEnableCallLogs() {
        return enableCallLogs;
    }

    public CallLog getCall() {
        return call;
    }

    public ConsumedPakageResponseModel getStudentDurations() {
        return studentDurations;
    }

    public double getMaxCallDuration() {
        return maxCallDuration;
    }

    public double getDelayTimeAfterEndingCall() {
        return delayTimeAfterEndingCall;
    }

    public int getRingingDuration() {
        return ringingDuration;
    }

    public String getCallApiKey() {
        return callApiKey;
    }

    public String getStudentSessionToken() {
        return studentSessionToken;
    }

    public User getStudent() {
        return student;
    }

    public User getTeacher() {
        return teacher;
    }
}
