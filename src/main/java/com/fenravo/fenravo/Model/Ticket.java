/*
 * Holds one support ticket: its id, content, status and creation time as strings, and its replies
 * as Reply objects. Every field is read through a getter, with no setter or constructor to change
 * it.
 */
package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.SendReply.Reply;

import java.util.ArrayList;

/**
 * A support ticket with its replies, oldest first. createdAt is UTC.
 */
public class Ticket {

    private String id;
    private String content;
    private String status;
    private String createdAt;
    private ArrayList<Reply> replies;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public ArrayList<Reply> getReplies() {
        return replies;
    }
}
