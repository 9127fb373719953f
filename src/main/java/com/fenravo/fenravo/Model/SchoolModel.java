/*
 * Serializable school entry whose name and education-level getters turn null into an empty string.
 * Its fields are package-private, so other classes in the Model package can read them directly and
 * bypass that null handling.
 */
package com.fenravo.fenravo.Model;

import java.io.Serializable;

public class SchoolModel implements Serializable {
    String id;
    String name;
    String educationLevel;
    Boolean isOther ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        if (name == null)
            return "";

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEducationLevel() {
        if (educationLevel == null)
            return "";

        return educationLevel;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    /**
     * Unlike the string getters, this returns the raw boxed Boolean, which may be null.
     */
    public Boolean isOther() {
        return isOther;
    }

    public void setOther(Boolean other) {
        isOther = other;
    }
}
