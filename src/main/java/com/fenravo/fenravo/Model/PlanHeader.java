package com.fenravo.fenravo.Model;

/**
 * The title row of a plan in the plans list.
 */
public class PlanHeader {

    private final String title;
    private final String id;

    public PlanHeader(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
