package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.ReservedSlot;

import java.util.ArrayList;

/**
 * Reply of the reservation calls: the reserved slots of a month or a day (reservedSlots), or the
 * slots just cancelled (cancelSlots).
 */
public class ReservationsResponse {

    private int statusCode;
    private String message;
    private ArrayList<ReservedSlot> reservedSlots;
    private ArrayList<ReservedSlot> cancelSlots;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ReservedSlot> getReservedSlots() {
        return reservedSlots;
    }

    public ArrayList<ReservedSlot> getCancelSlots() {
        return cancelSlots;
    }
}
