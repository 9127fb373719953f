package com.fenravo.fenravo.Model;

/**
 * A line of the support chat. isFromMe is true for the student's own messages.
 */
public class Message {

    private String message;
    private String avatarUrl;
    private boolean isFromMe;

    public Message(String message, String avatarUrl, boolean isFromMe) {
        this.message = message;
        this.avatarUrl = avatarUrl;
        this.isFromMe = isFromMe;
    }

    public String getMessage() {
        return message;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFromMe() {
        return isFromMe;
    }
}
