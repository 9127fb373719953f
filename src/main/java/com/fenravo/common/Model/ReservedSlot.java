package com.fenravo.common.Model;

/**
 * A teacher's time slot. from and to are UTC ISO strings. A null or empty studentId means the
 * slot is free. joinUpdate and cancelUpdate are screen flags only: they are transient, so Gson
 * neither reads nor writes them.
 */
public class ReservedSlot {
    private String id;
    private String from;
    private String to;
    private String studentId;
    private String teacherName;
    private String teacherAvatar;
    private String scheduleSlotFromDate;
    private transient boolean joinUpdate;
    private transient boolean cancelUpdate;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public String getScheduleSlotFromDate() {
        return scheduleSlotFromDate;
    }

    public void setScheduleSlotFromDate(String scheduleSlotFromDate) {
        this.scheduleSlotFromDate = scheduleSlotFromDate;
    }

    public boolean isJoinUpdate() {
        return joinUpdate;
    }

    public void setJoinUpdate(boolean joinUpdate) {
        this.joinUpdate = joinUpdate;
    }

    public boolean isCancelUpdate() {
        return cancelUpdate;
    }

    public void setCancelUpdate(boolean cancelUpdate) {
        this.cancelUpdate = cancelUpdate;
    }
}
