/*
 * Holds one teacher category as an id string and a value string, both read-only.
 */
package com.fenravo.fenravo.Model;

public class TeacherCategoryModel {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
