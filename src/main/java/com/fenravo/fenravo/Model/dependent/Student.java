package com.fenravo.fenravo.Model.dependent;

/**
 * A dependent manager (program) the student can move to.
 */
public class Student {

    private String id;
    private String fullName;

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }
}
