/*
 * Holds a reply's status code, message and the single Reply object returned for it, read through
 * getters only.
 */
package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.SendReply.Reply;

/**
 * Reply of send-reply: the stored reply.
 */
public class TicketReplyResponse {

    private int statusCode;
    private String message;
    private Reply reply;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Reply getReply() {
        return reply;
    }
}
