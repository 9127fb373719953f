package com.fenravo.fenravo.Model.ChangeProgram;

/**
 * Reply of a program switch. islogout true sends the student back to sign in.
 */
public class ChangeProgramModel {

    private int statusCode;
    private String message;
    private Boolean islogout;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getIslogout() {
        return islogout;
    }
}
