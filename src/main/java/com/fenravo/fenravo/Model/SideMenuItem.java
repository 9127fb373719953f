package com.fenravo.fenravo.Model;

/**
 * An entry of the side menu. id is one of the menu ids the drawer switches on.
 */
public class SideMenuItem {

    private final String title;
    private final int icon;
    private final String id;

    public SideMenuItem(String title, int icon, String id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }
}
