package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.Model.ReservationsResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The student's reserved sessions. Slot times are UTC "yyyy-MM-dd HH:mm:ss".
 */
public interface ReservationCalls {

    /**
     * All reserved slots of a month (month 1-12, year), for the per-day counts of the calendar.
     */
    @POST("student-reserved-days")
    Single<ReservationsResponse> getStudentReservedDays(@Body Map<String, Object> body);

    /**
     * The reserved slots of one day (date "yyyy-MM-dd").
     */
    @POST("student-day-reservations")
    Single<ReservationsResponse> getDayReservations(@Body Map<String, Object> body);

    /**
     * Reserves a free slot of a teacher's schedule; the slot comes back in reservedSlots.
     */
    @POST("reserve-slot")
    Single<ReservationsResponse> reserveSlot(@Body Map<String, Object> body);

    /**
     * The cancelled slots come back in cancelSlots.
     */
    @POST("cancel-reservations")
    Single<ReservationsResponse> cancelReservations(@Body Map<String, Object> body);

    /**
     * Creates the call of a reserved slot; callType is Voice or Video.
     */
    @POST("join-reservation")
    Single<CreateCallResponseModel> joinReservation(@Body Map<String, Object> body);
}
