// Stand-in for the ToggleButtonLayout library: only the calls this app makes.
package com.savvyapps.togglebuttonlayout;

/** One option of a ToggleButtonLayout, named by the id of its child view. */
public class Toggle {

    private final int id;

    Toggle(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
