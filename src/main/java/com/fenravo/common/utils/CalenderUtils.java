/*
 * Builds per-day lists for a month and converts date strings between UTC and the device's default
 * time zone. Each list builder formats the weekday of its first day and finds it in the day-name
 * list. It then steps that index once per day, so consecutive entries get consecutive names. The
 * CalenderReservationModel, CalenderScheduleModel and CalenderModel lists also carry a random UUID
 * id and a UTC timestamp string. getMonthCalender supplies the first day of a requested month, and
 * getCalenderDays is the shared loop behind both MyCalenderModel lists. The conversion helpers
 * build fresh SimpleDateFormat objects on each call, and on failure they log and return null,
 * "00:00", false or their input, depending on the method.
 */
package com.fenravo.common.utils;

import android.util.Log;

import com.fenravo.common.Constants;
import com.fenravo.common.Model.CalenderReservationModel;
import com.fenravo.common.Model.CalenderScheduleModel;
import com.fenravo.common.Model.calender.CalenderModel;
import com.fenravo.common.Model.calender.MyCalenderModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

public class CalenderUtils {
    /**
     * Lists every day of the current month from the 1st. Each day's UTC text comes from
     * Utils.getFormattedDateUTC, given the current local HH:mm and the day number; a null result
     * is stored as an empty string. A 30-day month gives 30 entries, dayNum 1 to 30.
     */
    public static ArrayList<CalenderReservationModel> getCalenderReservationDays(String lang) {
        Calendar calendar = Calendar.getInstance();
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<CalenderReservationModel> calenderModels = new ArrayList<>(numDays);
        // Moving to the 1st makes the weekday read below the first day's rather than today's.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEEEEEE", Locale.ENGLISH);
        SimpleDateFormat simpleDateformatHour = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        simpleDateformatHour.setTimeZone(TimeZone.getDefault());
        // Four or more E letters give the full English weekday name, uppercased here (for example
        // MONDAY) so it can be looked up in the English day list as the starting index.
        String d = simpleDateformat.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        int dayposition = Constants.ENGLISH_DAYS.indexOf(d);
        for (int j = 0; j < numDays; j++) {
            CalenderReservationModel calenderModel = new CalenderReservationModel();

            if (lang.equals("ar")) {
                // The modulo wraps the index round the list: with seven names and a start index of
                // 5, the third day reads index 7 % 7 = 0, the list's first name.
                calenderModel.setDayName(Constants.ARABIC_DAYS.get(dayposition % Constants.ARABIC_DAYS.size()));
            } else {
                calenderModel.setDayName(Constants.ENGLISH_DAYS.get(dayposition % Constants.ENGLISH_DAYS.size()));
            }

            calenderModel.setDayNum(j + 1);
            dayposition++;
            calenderModel.setId(UUID.randomUUID().toString());


            // The time is read afresh for each day, so if the minute changes mid-loop, later days
            // get a different HH:mm.
            String strTime = simpleDateformatHour.format(new Date());

            String formattedDate = Utils.getFormattedDateUTC(strTime, String.valueOf(j + 1));

            if (formattedDate != null) {
                calenderModel.setDayUTC(formattedDate);
            } else {
                calenderModel.setDayUTC("");
            }

            // Inserting at index j appends, since the list already holds exactly j entries.
            calenderModels.add(j, calenderModel);

        }
        return calenderModels;
    }

    /**
     * Same construction as the reservation list, filling CalenderScheduleModel entries instead.
     */
    public static ArrayList<CalenderScheduleModel> getCalenderScheduleDays(String lang) {
        Calendar calendar = Calendar.getInstance();
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<CalenderScheduleModel> calenderModels = new ArrayList<>(numDays);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEEEEEE", Locale.ENGLISH);
        String d = simpleDateformat.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        int dayposition = Constants.ENGLISH_DAYS.indexOf(d);

        SimpleDateFormat simpleDateformatHour = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        simpleDateformatHour.setTimeZone(TimeZone.getDefault());

        for (int j = 0; j < numDays; j++) {
            CalenderScheduleModel calenderModel = new CalenderScheduleModel();

            if (lang.equals("ar")) {
                calenderModel.setDayName(Constants.ARABIC_DAYS.get(dayposition % Constants.ARABIC_DAYS.size()));
            } else {
                calenderModel.setDayName(Constants.ENGLISH_DAYS.get(dayposition % Constants.ENGLISH_DAYS.size()));
            }

            calenderModel.setDayNum(j + 1);
            dayposition++;
            calenderModel.setId(UUID.randomUUID().toString());


            String strTime = simpleDateformatHour.format(new Date());

            String formattedDate = Utils.getFormattedDateUTC(strTime, String.valueOf(j + 1));

            if (formattedDate != null) {
                calenderModel.setDayUTC(formattedDate);
            } else {
                calenderModel.setDayUTC("");
            }

            calenderModels.add(j, calenderModel);

        }
        return calenderModels;
    }

    /**
     * The English name comes from the MMMM pattern (for example March); for "ar" the zero-based
     * month, 0 for January, indexes the Arabic month list instead.
     */
    public static String getCurrentMonthName(String lang) {
        DateFormat df = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        final String format = df.format(Calendar.getInstance().getTime());
        Date currenttime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currenttime);
        int month = calendar.get(Calendar.MONTH);
        return lang.equals("ar") ? Constants.ARABIC_MONTH.get(month) : format;
    }

    public static Calendar getCurrentCalender() {
        Date currenttime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currenttime);
        return calendar;
    }

    /**
     * Builds every day of the given zero-based month, each with UTC text for noon local time on
     * that day. Any exception stops the loop and returns the days built so far, possibly none.
     */
    public static ArrayList<CalenderModel> getMonthAndYearCalender(int month, int year, String lang) {
        ArrayList<CalenderModel> calenderModels = new ArrayList<>();

        try {
            Calendar calendar = getMonthCalender(month, year);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEEEEEE", Locale.ENGLISH);
            int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            String d = simpleDateformat.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
            int dayposition = Constants.ENGLISH_DAYS.indexOf(d);
            Timber.v("dayposition " + d + " " + dayposition);
            for (int j = 0; j < numDays; j++) {
                CalenderModel calenderModel = new CalenderModel();

                if (lang.equals("ar")) {
                    calenderModel.setDayName(Constants.ARABIC_DAYS.get(dayposition % Constants.ARABIC_DAYS.size()));
                } else {
                    calenderModel.setDayName(Constants.ENGLISH_DAYS.get(dayposition % Constants.ENGLISH_DAYS.size()));
                }
                dayposition++;
                calenderModel.setDayNum(j + 1);
                calenderModel.setId(UUID.randomUUID().toString());
                // The month is read back from the calendar and made one-based, so a month argument
                // of 12 has already wrapped to 1 here while the year stays as given.
                calenderModel.setDayUTC(getFormattedDateUTC("12:00", j + 1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
                calenderModels.add(calenderModel);


            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Timber.v("Exception getting calender " + exc.getMessage());
        }
        return calenderModels;
    }

    /**
     * Days from the 1st to the month's end. The month arrives zero-based and is passed on
     * one-based, as the calendar reads it: 12 wraps to January of the same year.
     */
    public static ArrayList<MyCalenderModel> getMonthAndYearCalenderData(int month, int year, String lang) {
        Calendar calendar = getMonthCalender(month, year);
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEEEEEE", Locale.ENGLISH);
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String d = simpleDateformat.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        int dayposition = Constants.ENGLISH_DAYS.indexOf(d);
        Timber.v("dayposition " + d + " " + dayposition);
        return getCalenderDays(lang, calendar.get(Calendar.MONTH) + 1, year, 1, numDays, dayposition);
    }

    /**
     * Lists days from today to the month's end, so the 28th of a 31-day month gives four entries.
     * The weekday index starts at today's name, not the 1st's.
     */
    public static ArrayList<MyCalenderModel> getCurrentMonthCalenderData(String lang) {
        Calendar calendar = getCurrentCalender();
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEEEEEE", Locale.ENGLISH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String d = simpleDateformat.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        int dayposition = Constants.ENGLISH_DAYS.indexOf(d);
        Timber.v("dayposition " + day + " " + d + " " + dayposition);
        return getCalenderDays(lang, month + 1, year, day, numDays, dayposition);
    }

    /**
     * Shared loop for the MyCalenderModel lists. It runs j from day to numDays inclusive, and
     * dayposition is the day-name index of that first day. An exception ends the loop and returns
     * what was built.
     */
    private static ArrayList<MyCalenderModel> getCalenderDays(String lang, int month, int year, int day, int numDays, int dayposition) {
        ArrayList<MyCalenderModel> days = new ArrayList<>();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            for (int j = day; j <= numDays; j++) {
                MyCalenderModel calenderModel = new MyCalenderModel();

                if (lang.equals("ar")) {
                    calenderModel.setDayName(Constants.ARABIC_DAYS.get(dayposition % Constants.ARABIC_DAYS.size()));
                } else {
                    calenderModel.setDayName(Constants.ENGLISH_DAYS.get(dayposition % Constants.ENGLISH_DAYS.size()));
                }
                dayposition++;
                calenderModel.setDayNum(j);
                // Numbers are not zero-padded (for example 2024-3-7). The yyyy-MM-dd parser still
                // accepts a single-digit month and day, giving local midnight of that date.
                calenderModel.setFormattedDay(year + "-" + month + "-" + j);
                calenderModel.setDate(formatter.parse(calenderModel.getFormattedDay()));
                days.add(calenderModel);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            Timber.v("Exception getting calender " + exc.getMessage());
        }
        return days;
    }

    /**
     * Reads year, month (one-based), day and an HH:mm time as local time, and returns UTC text
     * ending in a literal ".000Z". For example, "2024-3-7 12:00" at UTC+3 gives
     * "2024-03-07T09:00:00.000Z". Returns null if parsing fails.
     */
    public static String getFormattedDateUTC(String strTime, int day, int year, int month) {
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'", Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            String strDate = year + "-" + month + "-" + day + " " + strTime;
            Log.e("Date", "current " + strDate + " UTC " + simpleDateformatUTC.format(simpleDateformat.parse(strDate)));
            return simpleDateformatUTC.format(simpleDateformat.parse(strDate));

        } catch (Exception exc) {
            Log.e("exception", exc.toString());
        }

        return null;

    }

    /**
     * Returns a calendar at the 1st of month % 12 in the given year, keeping the current time of
     * day. Setting the day to 1 stops a late current date from spilling over: on the 31st, asking
     * for February still gives February 1 rather than a day in March.
     */
    private static Calendar getMonthCalender(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, month % 12);
        calendar.set(Calendar.YEAR, year);
        Timber.v("Calender " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.MONTH) + " " + calendar.get(Calendar.YEAR));
        return calendar;
    }

    /**
     * True only when today's UTC date is strictly later than selectedDate (yyyy-MM-dd, read as UTC
     * midnight). On 2024-03-07 UTC, "2024-03-06" gives true and "2024-03-07" gives false. A parse
     * failure gives false.
     */
    public static boolean isCurrentAfterDate(String selectedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // Formatting and then parsing drops the time of day, leaving UTC midnight of today.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
            if (currentDate == null)
                return false;

            return currentDate.after(dateFormat.parse(selectedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getCurrentMonthDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads a UTC yyyy-MM-ddTHH:mm:ss string and returns midnight, in the default time zone, of
     * the local date it falls on. At UTC+3, "2024-03-07T22:30:00" is 01:30 local on the 8th, so
     * the result is 2024-03-08 00:00 local. Returns null on failure.
     */
    public static Date convertFromUTCtoCurrentWithoutTime(String strTime) {
        try {
            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());
            Date date1 = simpleDateformatUTC.parse(strTime);

            if (date1 != null) {
                Date date2 = simpleDateformat.parse(simpleDateformat.format(date1));
                SimpleDateFormat simpleDateformatWithoutTime = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.ENGLISH);
                simpleDateformat.setTimeZone(TimeZone.getDefault());
                if (date2 != null) {
                    // The date-only round trip discards the hours and keeps the default-zone date.
                    return simpleDateformatWithoutTime.parse(simpleDateformatWithoutTime.format(date2));
                }
            }
        } catch (Exception exc) {
            Log.e("exception", exc.toString());
        }

        return null;
    }

    /**
     * Same conversion, returned as text: at UTC+3, "2024-03-07T22:30:00" gives "2024-03-08".
     * Returns null on failure.
     */
    public static String convertedStringDateFromUtcToCurrentWithoutTime(String strTime) {
        try {

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());
            Date date1 = simpleDateformatUTC.parse(strTime);
            Date date2 = simpleDateformat.parse(simpleDateformat.format(date1));
            SimpleDateFormat simpleDateformatWithoutTime = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());
            return simpleDateformatWithoutTime.format(date2);
        } catch (Exception exc) {
            Log.e("exception", exc.toString());
        }

        return null;
    }

    /**
     * Keeps the date as it is in UTC, so "2024-03-07T22:30:00" gives "2024-03-07" in any zone.
     * Text after the seconds, such as ".000Z", is ignored by the parse. Returns null on failure.
     */
    public static String getDateUtcWithoutTime(String strTime) {
        try {

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateformatWithoutTime = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            simpleDateformatWithoutTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = simpleDateformatUTC.parse(strTime);
            return simpleDateformatWithoutTime.format(date1);
        } catch (Exception exc) {
            Log.e("exception", exc.toString());
        }

        return null;
    }

    /**
     * Returns the UTC hour and minute of the timestamp, for example "22:30" from
     * "2024-03-07T22:30:00", and "00:00" if parsing fails.
     */
    public static String getTimeFromUtcDate(String strTime) {
        try {

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateformatWithoutTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            simpleDateformatWithoutTime.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = simpleDateformatUTC.parse(strTime);
            return simpleDateformatWithoutTime.format(date1);
        } catch (Exception exc) {
            Log.e("exception", exc.toString());
        }

        return "00:00";
    }

    /**
     * Moves a timestamp to a new local time on the same local date. The UTC input becomes its
     * default-zone date, strTime (HH:mm:ss) is applied as local time, and the result is written in
     * UTC with a numeric offset. At UTC+3, "2024-03-07T22:30:00" with "10:00:00" gives
     * "2024-03-08T07:00:00+0000". On failure the input utcDate comes back unchanged.
     */
    public static String setTimeToUtcDate(String utcDate, String strTime) {

        try {
            String originalDate = CalenderUtils.convertedStringDateFromUtcToCurrentWithoutTime(utcDate);
            Timber.v("date utc1->" + originalDate + " " + strTime);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());
            // If the date conversion returned null, this text starts with "null" and fails to
            // parse, which lands in the catch and returns utcDate.
            Date date = simpleDateformat.parse(originalDate + " " + strTime);

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            String newDate = simpleDateformatUTC.format(date);

            Timber.v("date utc " + newDate);
            return newDate;
        } catch (Exception exc) {
            exc.printStackTrace();
            Timber.v("settimetoutcDate exception " + exc.getMessage());
        }
        return utcDate;
    }

    /**
     * Shifts an HH:mm:ss local time to UTC: at UTC+3, "10:00:00" gives "07:00:00". With no date in
     * the text, parsing places it on 1 January 1970, so the offset applied is the one the default
     * zone had on that day. Returns strTime unchanged on failure.
     */
    public static String getTimeInUtc(String strTime) {

        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformat.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat simpleDateformatUTC = new SimpleDateFormat("HH:mm:ss",
                    Locale.ENGLISH);
            simpleDateformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Timber.v("date Con ->>2 " + strTime + "T" + simpleDateformatUTC.format(simpleDateformat.parse(strTime)));

            return simpleDateformatUTC.format(simpleDateformat.parse(strTime));
        } catch (Exception exc) {
            exc.printStackTrace();
            Timber.v("settimetoutcDate exception " + exc.getMessage());
        }
        return strTime;
    }

}
