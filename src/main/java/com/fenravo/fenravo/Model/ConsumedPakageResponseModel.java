package com.fenravo.fenravo.Model;

/**
 * Remaining and total minutes of a student (or of the dependents of a manager), with the freeze
 * state of the account. freezeEndDate is a UTC date string.
 */
public class ConsumedPakageResponseModel {

    private int statusCode;
    private String message;
    private float remainingMinitues;
    private float totalMinitues;
    private String remainingFormateMinitues;
    private String totalFormateMinitues;
    private String consumedFormateMinitues;
    private String freezeMessage;
    private String freezeEndDate;
    private boolean isFreezed;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public float getRemainingMinitues() {
        return remainingMinitues;
    }

    public float getTotalMinitues() {
        return totalMinitues;
    }

    public String getRemainingFormateMinitues() {
        return remainingFormateMinitues;
    }

    public String getTotalFormateMinitues() {
        return totalFormateMinitues;
    }

    public String getConsumedFormateMinitues() {
        return consumedFormateMinitues;
    }

    public String getFreezeMessage() {
        return freezeMessage;
    }

    public String getFreezeEndDate() {
        return freezeEndDate;
    }

    public boolean isFreezed() {
        return isFreezed;
    }
}
