package com.fenravo.fenravo.Model;

/**
 * A dependent of a manager with its minutes. select is the row's tick in the list. Passed between
 * screens as Gson JSON.
 */
public class Dependent {

    private User dependent;
    private boolean select;
    private double availableDuration;
    private double totalDuration;
    private String availableDurationFormate;
    private String totalDurationFormate;

    public User getDependent() {
        return dependent;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public double getAvailableDuration() {
        return availableDuration;
    }

    public double getTotalDuration() {
        return totalDuration;
    }

    public String getAvailableDurationFormate() {
        return availableDurationFormate;
    }

    public String getTotalDurationFormate() {
        return totalDurationFormate;
    }
}
