/*
 * Serializable record for one session. It pairs a string id with a CallLog, a list of
 * SessionRecord entries and a float assignment value, and returns each as it was set.
 */
package com.fenravo.common.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Session implements Serializable {

    private String id;
    private CallLog call;
    private ArrayList<SessionRecord> records;
    private float assignmentValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CallLog getCall() {
        return call;
    }

    public void setCall(CallLog call) {
        this.call = call;
    }

    /**
     * Returns the stored list reference itself, so a caller that adds or removes entries changes
     * this session's records directly.
     */
    public ArrayList<SessionRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<SessionRecord> records) {
        this.records = records;
    }

    public float getAssignmentValue() {
        return assignmentValue;
    }

    public void setAssignmentValue(float assignmentValue) {
        this.assignmentValue = assignmentValue;
    }
}
