package com.fenravo.fenravo.Model;

/**
 * A student's review of a teacher. rate is a number sent as text ("1" to "5"); date is UTC.
 */
public class CommentModel {

    private User student;
    private String comment;
    private String date;
    private String rate;

    public User getStudent() {
        return student;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getRate() {
        return rate;
    }
}
