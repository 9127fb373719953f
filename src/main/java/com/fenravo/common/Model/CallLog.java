package com.fenravo.common.Model;

import java.io.Serializable;

/**
 * The call of a Session. Serializable because Session is written with Java serialization.
 */
public class CallLog implements Serializable {

    private String tname;
    private String tavatarurl;
    private String createdAt;
    private int duration;

    public String getTname() {
        return tname;
    }

    public String getTavatarurl() {
        return tavatarurl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDuration() {
        return duration;
    }
}
