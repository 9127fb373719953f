package com.fenravo.common.Model.calender;

/**
 * A day of a month calendar. dayNum is the day of the month, counted from 1. dayUTC is that day as
 * UTC text, and counter is a per-day count shown by CalenderAdapter when above zero.
 */
public class CalenderModel {
    private String id;
    private String dayName;
    private int dayNum;
    private String dayUTC;
    private int counter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public int getDayNum() {
        return dayNum;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public String getDayUTC() {
        return dayUTC;
    }

    public void setDayUTC(String dayUTC) {
        this.dayUTC = dayUTC;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
