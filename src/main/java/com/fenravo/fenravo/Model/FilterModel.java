package com.fenravo.fenravo.Model;

/**
 * One choice in a filter list, built on the device. namecode is the code sent for a country or
 * language; id the value sent for the other lists.
 */
public class FilterModel {

    private String id;
    private String name;
    private String namecode;
    private boolean selected;

    public FilterModel() {
    }

    public FilterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamecode() {
        return namecode;
    }

    public void setNamecode(String namecode) {
        this.namecode = namecode;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
