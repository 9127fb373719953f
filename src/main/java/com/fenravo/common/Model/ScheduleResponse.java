package com.fenravo.common.Model;

import java.util.ArrayList;

/**
 * Body of POST get-teacher-schedule: the teacher's slots, free, mine and taken.
 */
public class ScheduleResponse extends BaseResponse {

    private ArrayList<ReservedSlot> reservedSlots;

    public ArrayList<ReservedSlot> getReservedSlots() {
        return reservedSlots;
    }
}
