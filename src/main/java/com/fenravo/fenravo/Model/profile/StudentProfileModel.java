/*
 * Holds a student profile reply: status code, message, the student as a User, and the teacher
 * response, reading and call types in StudentCallPreference.
 */
package com.fenravo.fenravo.Model.profile;

import com.fenravo.fenravo.Model.User;

public class StudentProfileModel {

    private int statusCode;
    private String message;
    private User student;
    private StudentCallPreference studentCallPreference;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public User getStudent() {
        return student;
    }

    public StudentCallPreference getStudentCallPreference() {
        return studentCallPreference;
    }
}
