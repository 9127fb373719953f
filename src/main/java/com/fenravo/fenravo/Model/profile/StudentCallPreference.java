package com.fenravo.fenravo.Model.profile;

/**
 * teacherResponseType: after-alert, after-mistake or end-of-session. readingType: tajweed,
 * tarteel or hadr. type: normal or plan.
 */
public class StudentCallPreference {

    private String teacherResponseType;
    private String readingType;
    private String type;

    public String getTeacherResponseType() {
        return teacherResponseType;
    }

    public String getReadingType() {
        return readingType;
    }

    public String getType() {
        return type;
    }
}
