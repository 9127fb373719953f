package com.fenravo.fenravo.Model;

import java.io.Serializable;

/**
 * A call record: cid is the call id, tid/tname/tavatarurl the teacher, callSessionId the video
 * session of the call.
 */
public class CallLog implements Serializable {

    private String cid;
    private String callSessionId;
    private String tid;
    private String tname;
    private String tavatarurl;
    private String createdAt;
    private int minutes;

    public String getCid() {
        return cid;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public String getTavatarurl() {
        return tavatarurl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMinutes() {
        return minutes;
    }
}
