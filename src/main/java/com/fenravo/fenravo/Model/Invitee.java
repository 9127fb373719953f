/*
 * Serializable record of one invited user: a username plus purchase and registration flags filled
 * in by the constructor.
 */
package com.fenravo.fenravo.Model;

import java.io.Serializable;

public class Invitee implements Serializable {
    private String username;
    /**
     * The flags are boxed Booleans and can be null. Using them directly in an if statement unboxes
     * them and throws on null.
     */
    private Boolean isPurchased, isRegistered;

    public Invitee(String username, Boolean isPurchased, Boolean isRegistered) {
        this.username = username;
        this.isPurchased = isPurchased;
        this.isRegistered = isRegistered;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Boolean getPurchased() {
        return isPurchased;
    }

    public void setPurchased(Boolean purchased) {
        isPurchased = purchased;
    }

    public Boolean getRegistered() {
        return isRegistered;
    }

    public void setRegistered(Boolean registered) {
        isRegistered = registered;
    }
}
