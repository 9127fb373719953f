package com.fenravo.common.Model.calender;

import java.util.Date;

/**
 * A calendar day that also keeps its date, as unpadded "yyyy-M-d" text and as a Date at local
 * midnight.
 */
public class MyCalenderModel extends CalenderModel {
    private String formattedDay;
    private Date date;

    public String getFormattedDay() {
        return formattedDay;
    }

    public void setFormattedDay(String formattedDay) {
        this.formattedDay = formattedDay;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
