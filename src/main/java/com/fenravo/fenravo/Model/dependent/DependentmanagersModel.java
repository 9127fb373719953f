/*
 * Holds a reply's status code, message and the dependent managers a student can move to, each a
 * Student with an id and a full name.
 */
package com.fenravo.fenravo.Model.dependent;

import java.util.List;

public class DependentmanagersModel {

    private int statusCode;
    private String message;
    private List<Student> students;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Student> getStudents() {
        return students;
    }
}
