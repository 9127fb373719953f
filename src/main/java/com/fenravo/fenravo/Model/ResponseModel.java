package com.fenravo.fenravo.Model;

/**
 * The common reply of the account calls. statusCode and message come in the body; the other
 * fields are filled only by the calls that return them. getaccessToken and getAccessToken read
 * the same field.
 */
public class ResponseModel {

    private int statusCode;
    private String message;
    private User student;
    private String accessToken;
    private boolean isDependentManager;
    private boolean isEmailValidate;
    private boolean isPhoneValidate;
    private boolean isNewUser;
    private float freeMinutes;
    private int unreadnotification;
    private boolean showRateAppMessage;
    private boolean showSurvey;
    private Object survey;
    private boolean forceUpdate;
    // fetch-online-teacher returns a single teacher here
    private User items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public User getStudent() {
        return student;
    }

    public String getaccessToken() {
        return accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isDependentManager() {
        return isDependentManager;
    }

    public boolean isEmailValidate() {
        return isEmailValidate;
    }

    public boolean isPhoneValidate() {
        return isPhoneValidate;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public float getFreeMinutes() {
        return freeMinutes;
    }

    public int getUnreadnotification() {
        return unreadnotification;
    }

    public boolean isShowRateAppMessage() {
        return showRateAppMessage;
    }

    public boolean isShowSurvey() {
        return showSurvey;
    }

    /**
     * Passed on as JSON to the survey screen, so its shape is not fixed here.
     */
    public Object getSurvey() {
        return survey;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public User getItems() {
        return items;
    }
}
