/*
 * Holds a reply's status code, message and the teacher categories, each an id with a value string
 * in TeacherCategoryModel.
 */
package com.fenravo.fenravo.Model;

import java.util.ArrayList;

public class TeacherCategoriesResponse {

    private int statusCode;
    private String message;
    private ArrayList<TeacherCategoryModel> teacherCategories;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<TeacherCategoryModel> getTeacherCategories() {
        return teacherCategories;
    }
}
