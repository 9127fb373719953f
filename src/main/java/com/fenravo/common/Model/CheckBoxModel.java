package com.fenravo.common.Model;

/**
 * A lookup entry shown as a checkbox. value is the label, and level is the rating ("1".."5") the
 * entry belongs to. selected is set on the device only.
 */
public class CheckBoxModel {
    private String id;
    private String value;
    private String level;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
