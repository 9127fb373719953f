/*
 * Wraps a list of teacher reviews with the reply's status code and message, exposed only through
 * getters.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class CommentsResponse {

    private int statusCode;
    private String message;
    private ArrayList<CommentModel> items;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CommentModel> getItems() {
        return items;
    }
}
