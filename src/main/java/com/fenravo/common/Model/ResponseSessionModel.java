/*
 * Adds a list of Session items and a blocked flag to the MainResponseModel fields, with a plain
 * getter and setter for each.
 */
package com.fenravo.common.Model;

import java.util.ArrayList;

public class ResponseSessionModel extends MainResponseModel {

    private ArrayList<Session> items;
    private boolean isBlocked;

    public ArrayList<Session> getItems() {
        return items;
    }

    public void setItems(ArrayList<Session> items) {
        this.items = items;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}
