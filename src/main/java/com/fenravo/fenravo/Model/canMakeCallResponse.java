package com.fenravo.fenravo.Model;

/**
 * canJoinCall is null when the server refuses with a message. callProviderType "agora" selects
 * the Agora call screen; anything else the TokBox one.
 */
public class canMakeCallResponse {

    private int statusCode;
    private String message;
    private Boolean canJoinCall;
    private String callProviderType;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getCanJoinCall() {
        return canJoinCall;
    }

    public String getCallProviderType() {
        return callProviderType;
    }
}
