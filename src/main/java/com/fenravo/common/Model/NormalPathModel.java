package com.fenravo.common.Model;

/**
 * A selectable entry with a title and a description.
 */
public class NormalPathModel {
    private final String name;
    private boolean selected;
    private final String description;

    public NormalPathModel(String name, boolean selected, String description) {
        this.name = name;
        this.selected = selected;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
