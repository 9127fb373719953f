package com.fenravo.fenravo.Model;

/**
 * Reply of a teacher review. When shouldDisplayMessage is true the home screen shows messageTitle
 * and messageBody; messageType "addPlan" offers to add a plan.
 */
public class EvaluateTeacherResponse {

    private int statusCode;
    private String message;
    private boolean shouldDisplayMessage;
    private String messageTitle;
    private String messageBody;
    private String messageType;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShouldDisplayMessage() {
        return shouldDisplayMessage;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getMessageType() {
        return messageType;
    }
}
