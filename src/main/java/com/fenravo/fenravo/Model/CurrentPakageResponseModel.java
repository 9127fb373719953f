package com.fenravo.fenravo.Model;

import java.util.ArrayList;

/**
 * The student's current packages. The reminder pair is shown once as a dialog when the message is
 * not empty.
 */
public class CurrentPakageResponseModel {

    private int statusCode;
    private String message;
    private ArrayList<CurrentPackages> items;
    private Boolean isHideStudentMinutes;
    private String reminderTitle;
    private String reminderMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<CurrentPackages> getItems() {
        return items;
    }

    public void setItems(ArrayList<CurrentPackages> items) {
        this.items = items;
    }

    public Boolean isHideStudentMinutes() {
        return isHideStudentMinutes;
    }

    public String getReminderTitle() {
        return reminderTitle;
    }

    public String getReminderMessage() {
        return reminderMessage;
    }
}
