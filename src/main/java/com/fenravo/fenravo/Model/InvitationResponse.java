/*
 * Wraps the list of Invitee entries with the reply's status code and message.
 */
package com.fenravo.fenravo.Model;

import java.util.List;

public class InvitationResponse {

    private int statusCode;
    private String message;
    private List<Invitee> invitees;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Invitee> getInvitees() {
        return invitees;
    }
}
