package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.ReservedSlot;
import com.fenravo.common.Model.ScheduleResponse;
import com.fenravo.common.Model.calender.MyCalenderModel;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.CalenderUtils;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.API.ApiCalls.ReservationCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.Model.ReservationsResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * The student's reservations: a month calendar with the number of reserved slots per day, the
 * slots of the chosen day, cancelling them and joining the call of a running slot. A teacher's
 * schedule (reserve and cancel a slot) uses the same calendar. Months are zero-based, as in
 * Calendar.MONTH. canMakeCall and its observer come from TeachersViewModel.
 */
public class ReservationViewModel extends TeachersViewModel {

    private final ReservationCalls reservationCalls = new ApiManager().getReservationCalls(true);

    /**
     * The days shown by the calendar: from today for the current month, from the 1st otherwise.
     */
    public ArrayList<MyCalenderModel> calenderModels = new ArrayList<>();
    /**
     * The slot whose call is joined.
     */
    public String selectedSlotID;
    /**
     * The slot of the last single cancel; empty after cancelling all slots of a day.
     */
    public String lastCancelledSlotId = "";
    /**
     * "Video" or "Voice", set by joinSession and handed to the call screen.
     */
    public String callType;

    private int selectedMonth;
    private int selectedYear;
    private int currentMonth;
    private int currentYear;
    private int selectedCalenderPosition = 0;
    private String cancelledSlot;

    private final SingleLiveEvent<IViewState<ReservationsResponse>> calenderDaysResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ReservationsResponse>> dayReservationsObservers = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ReservationsResponse>> cancelResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ReservationsResponse>> reserveResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<CreateCallResponseModel>> joinCallResponseObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<Response<ScheduleResponse>>> scheduleObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ReservationsResponse>> getCalenderDaysResponse() {
        return calenderDaysResponse;
    }

    public SingleLiveEvent<IViewState<ReservationsResponse>> getDayReservationsObservers() {
        return dayReservationsObservers;
    }

    public SingleLiveEvent<IViewState<ReservationsResponse>> getCancelResponse() {
        return cancelResponse;
    }

    public SingleLiveEvent<IViewState<ReservationsResponse>> getReserveResponse() {
        return reserveResponse;
    }

    public SingleLiveEvent<IViewState<CreateCallResponseModel>> getJoinCallResponseObserver() {
        return joinCallResponseObserver;
    }

    public SingleLiveEvent<IViewState<Response<ScheduleResponse>>> getScheduleObserver() {
        return scheduleObserver;
    }

    // ----------------- Calendar -----------------

    /**
     * Selects the current month.
     */
    public void initDefaultCalenderData() {
        Calendar calendar = CalenderUtils.getCurrentCalender();
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        selectedMonth = currentMonth;
        selectedYear = currentYear;
    }

    /**
     * Builds the days of the selected month. The current month starts today, since earlier days
     * hold nothing to reserve or join.
     */
    public void initCalenderDays(String lang) {
        if (selectedMonth == currentMonth && selectedYear == currentYear) {
            calenderModels = CalenderUtils.getCurrentMonthCalenderData(lang);
        } else {
            calenderModels = CalenderUtils.getMonthAndYearCalenderData(selectedMonth, selectedYear, lang);
        }
    }

    /**
     * Sets each day's counter to the number of slots of the last calendar response that start on
     * that day in local time.
     */
    public void initCalenderDayCounter() {
        ArrayList<ReservedSlot> slots = null;
        if (calenderDaysResponse.getValue() != null && calenderDaysResponse.getValue().fetchData() != null) {
            slots = calenderDaysResponse.getValue().fetchData().getReservedSlots();
        }
        for (MyCalenderModel day : calenderModels) {
            int counter = 0;
            if (slots != null) {
                String dayText = formatDay(day.getDate(), TimeZone.getDefault());
                for (ReservedSlot slot : slots) {
                    Date from = Utils.convertFromUTCtoCurrent(slot.getFrom());
                    if (from != null && dayText.equals(formatDay(from, TimeZone.getDefault()))) {
                        counter++;
                    }
                }
            }
            day.setCounter(counter);
        }
    }

    public void incrementMonth() {
        if (selectedMonth == Calendar.DECEMBER) {
            selectedMonth = Calendar.JANUARY;
            selectedYear++;
        } else {
            selectedMonth++;
        }
    }

    public void decreaseMonth() {
        if (selectedMonth == Calendar.JANUARY) {
            selectedMonth = Calendar.DECEMBER;
            selectedYear--;
        } else {
            selectedMonth--;
        }
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getSelectedCalenderPosition() {
        return selectedCalenderPosition;
    }

    public void setSelectedCalenderPosition(int selectedCalenderPosition) {
        this.selectedCalenderPosition = selectedCalenderPosition;
    }

    /**
     * The selected day as "yyyy-MM-dd".
     */
    private String getSelectedDay() {
        return formatDay(calenderModels.get(selectedCalenderPosition).getDate(), TimeZone.getDefault());
    }

    private static String formatDay(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    // ----------------- Student reservations -----------------

    /**
     * All slots the student reserved in the selected month, for the per-day counters.
     */
    public void getStudentReservedDays() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("month", selectedMonth + 1);
        body.put("year", selectedYear);
        executeCall(reservationCalls.getStudentReservedDays(body), calenderDaysResponse);
    }

    /**
     * The reserved slots of the selected day. The day is the local one, so the device's offset
     * from UTC (minutes east) goes with it.
     */
    public void getDaySlots() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("date", getSelectedDay());
        body.put("timezoneOffset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        executeCall(reservationCalls.getDayReservations(body), dayReservationsObservers);
    }

    public void setCancelledSlot(String slotId) {
        this.cancelledSlot = slotId;
    }

    /**
     * Cancels the slot given to setCancelledSlot.
     */
    public void cancelReservation() {
        lastCancelledSlotId = cancelledSlot;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(cancelledSlot);
        HashMap<String, Object> body = new HashMap<>();
        body.put("ids", ids);
        executeCall(reservationCalls.cancelReservations(body), cancelResponse);
    }

    /**
     * Cancels every slot given, e.g. all slots of a day.
     */
    public void cancelReservations(List<ReservedSlot> slots) {
        ArrayList<String> ids = new ArrayList<>();
        for (ReservedSlot slot : slots) {
            ids.add(slot.getId());
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("ids", ids);
        executeCall(reservationCalls.cancelReservations(body), cancelResponse);
    }

    /**
     * Returns the shown slots without the cancelled ones, and asks for the month's counters again
     * so that the calendar follows the cancel.
     */
    public List<ReservedSlot> updateCalenderList(List<ReservedSlot> cancelSlots, List<ReservedSlot> shownSlots) {
        ArrayList<ReservedSlot> remainingSlots = new ArrayList<>();
        for (ReservedSlot slot : shownSlots) {
            boolean cancelled = false;
            for (ReservedSlot cancelSlot : cancelSlots) {
                if (cancelSlot.getId().equals(slot.getId())) {
                    cancelled = true;
                    break;
                }
            }
            if (!cancelled) {
                remainingSlots.add(slot);
            }
        }
        getStudentReservedDays();
        return remainingSlots;
    }

    /**
     * Creates the call of the slot in selectedSlotID.
     */
    public void joinSession(boolean isVideo) {
        callType = isVideo ? "Video" : "Voice";
        HashMap<String, Object> body = new HashMap<>();
        body.put("slotId", selectedSlotID);
        body.put("callType", callType);
        executeCall(reservationCalls.joinReservation(body), joinCallResponseObserver);
    }

    // ----------------- Teacher schedule -----------------

    /**
     * The teacher's slots of the selected day, the day being taken in timeZone.
     */
    public void getTeacherSchedule(String teacherId, TimeZone timeZone) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dayFormat.setTimeZone(timeZone);
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        HashMap<String, String> body = new HashMap<>();
        body.put("teacherId", teacherId);
        try {
            Date dayStart = dayFormat.parse(getSelectedDay());
            body.put("from", utcFormat.format(dayStart));
            body.put("to", utcFormat.format(new Date(dayStart.getTime() + 24 * 60 * 60 * 1000L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        executeCall(new ApiManager().getUserCalls(true).getTeacherSchedule(body), scheduleObserver);
    }

    public void reserveSlot(String teacherId, String slotId) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("teacherId", teacherId);
        body.put("slotId", slotId);
        executeCall(reservationCalls.reserveSlot(body), reserveResponse);
    }
}
