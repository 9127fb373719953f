/*
 * Checks the date helpers in CalenderUtils and the month-name lists in Constants, with the default
 * time zone pinned to UTC+3 so every local-to-UTC shift is a fixed three hours. Conversions are
 * traced in both directions. Unparseable input is shown to come back as null or unchanged,
 * depending on the helper. The month builders are checked on day counts, weekday names, formatted
 * days and dates at local midnight. The zone is saved before each test and restored after it, so
 * later tests in the same run keep the real default.
 */
package com.fenravo.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenravo.common.Constants;
import com.fenravo.common.Model.calender.MyCalenderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalenderUtilsTest {
    /**
     * Holds the default zone from before the test; tearDown puts it back.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh")); // UTC+3, no summer time
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /**
     * The month is zero-based, as Calendar expects. The result is midnight in the default zone,
     * which is what the calendar builders' dates are compared against.
     */
    private static Date localMidnight(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    @Test
    public void localTimesGoToUtc() {
        // 12:00 on 7 March at UTC+3 is 09:00 UTC. The month argument 3 yields March here, so this
        // helper takes a one-based month, unlike Calendar.
        assertEquals("2024-03-07T09:00:00.000Z", CalenderUtils.getFormattedDateUTC("12:00", 7, 2024, 3));
        // Text that is not a time gives null from this helper, while getTimeInUtc and
        // setTimeToUtcDate hand unparseable input back unchanged.
        assertNull(CalenderUtils.getFormattedDateUTC("noon", 7, 2024, 3));
        // 10:00:00 local minus three hours is 07:00:00 UTC.
        assertEquals("07:00:00", CalenderUtils.getTimeInUtc("10:00:00"));
        assertEquals("10 am", CalenderUtils.getTimeInUtc("10 am"));
        // the time is put on the local date of the UTC instant (already the 8th at UTC+3)
        assertEquals("2024-03-08T07:00:00+0000", CalenderUtils.setTimeToUtcDate("2024-03-07T22:30:00.000Z", "10:00:00"));
        // "soon" is not a UTC timestamp, so it is returned as given.
        assertEquals("soon", CalenderUtils.setTimeToUtcDate("soon", "10:00:00"));
    }

    @Test
    public void utcTimesGoToLocalDates() {
        // 22:30 UTC plus three hours is 01:30 on the 8th, so the local date is a day later. A bare
        // date with no time part cannot be parsed and gives null.
        assertEquals("2024-03-08", CalenderUtils.convertedStringDateFromUtcToCurrentWithoutTime("2024-03-07T22:30:00.000Z"));
        assertNull(CalenderUtils.convertedStringDateFromUtcToCurrentWithoutTime("2024-03-07"));
        // The Date form is the same local day at midnight, with the time of day dropped.
        assertEquals(localMidnight(2024, Calendar.MARCH, 8), CalenderUtils.convertFromUTCtoCurrentWithoutTime("2024-03-07T22:30:00.000Z"));
        assertNull(CalenderUtils.convertFromUTCtoCurrentWithoutTime("2024-03-07"));
        // the UTC parts are read without a shift
        assertEquals("2024-03-07", CalenderUtils.getDateUtcWithoutTime("2024-03-07T22:30:00.000Z"));
        assertEquals("22:30", CalenderUtils.getTimeFromUtcDate("2024-03-07T22:30:00.000Z"));
        // A time with no date part cannot be parsed and falls back to "00:00" rather than null.
        assertEquals("00:00", CalenderUtils.getTimeFromUtcDate("22:30"));
    }

    @Test
    public void onlyAnEarlierUtcDayIsBeforeToday() {
        // The formatter is pinned to UTC so that today's date matches the day the helper compares
        // against, even when the local day differs. 2000-01-01 is earlier, today's UTC date is
        // not, and unparseable text reads as not earlier.
        SimpleDateFormat utcDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        utcDay.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(CalenderUtils.isCurrentAfterDate("2000-01-01"));
        assertFalse(CalenderUtils.isCurrentAfterDate(utcDay.format(new Date())));
        assertFalse(CalenderUtils.isCurrentAfterDate("yesterday"));
    }

    @Test
    public void monthDaysRunFromTheFirstWithRotatingWeekdays() {
        // February 2024 is a leap month, so there are 29 entries, one per day from the 1st.
        ArrayList<MyCalenderModel> feb = CalenderUtils.getMonthAndYearCalenderData(Calendar.FEBRUARY, 2024, "en");
        assertEquals(29, feb.size());
        assertEquals("THURSDAY", feb.get(0).getDayName()); // 1 Feb 2024
        assertEquals("SUNDAY", feb.get(3).getDayName());   // wraps to the start of the week
        MyCalenderModel last = feb.get(28);
        assertEquals(29, last.getDayNum());
        assertEquals("THURSDAY", last.getDayName());
        // The formatted day is year-month-day with no zero padding and a one-based month, so 29
        // February 2024 is "2024-2-29".
        assertEquals("2024-2-29", last.getFormattedDay());
        assertEquals(localMidnight(2024, Calendar.FEBRUARY, 29), last.getDate());
        // With "ar", the weekday names are in Arabic.
        assertEquals("الخميس", CalenderUtils.getMonthAndYearCalenderData(Calendar.FEBRUARY, 2024, "ar").get(0).getDayName());
        // month 12 is January of the same year, weekdays and dates alike
        ArrayList<MyCalenderModel> wrapped = CalenderUtils.getMonthAndYearCalenderData(12, 2024, "en");
        // Month 12 lies outside Calendar's 0 to 11 range. The result holds January's 31 days,
        // starting on Monday 1 January 2024.
        assertEquals(31, wrapped.size());
        assertEquals("MONDAY", wrapped.get(0).getDayName()); // 1 Jan 2024
        assertEquals(localMidnight(2024, Calendar.JANUARY, 1), wrapped.get(0).getDate());
    }

    @Test
    public void currentMonthStartsToday() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        ArrayList<MyCalenderModel> days = CalenderUtils.getCurrentMonthCalenderData("en");
        // The current-month list runs from today to the month's last day, so its size is the
        // number of days left including today. On the 31st of a 31-day month that is 1.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH) - today + 1, days.size());
        assertEquals(today, days.get(0).getDayNum());
        // English weekday names are full names in upper case.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now.getTime()).toUpperCase(Locale.ENGLISH),
                days.get(0).getDayName());
        assertEquals(localMidnight(now.get(Calendar.YEAR), now.get(Calendar.MONTH), today), days.get(0).getDate());
    }

    @Test
    public void monthListsFollowCalendarMonthOrder() {
        SimpleDateFormat monthName = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        // Both lists are indexed by Calendar's zero-based month, so entry m must match the English
        // name of month m.
        for (int m = 0; m < 12; m++) {
            assertEquals(monthName.format(localMidnight(2024, m, 1)), Constants.ENGLISH_MONTH.get(m));
        }
        // Calendar.MARCH is 2, the third entry.
        assertEquals("مارس", Constants.ARABIC_MONTH.get(Calendar.MARCH));
        assertEquals(12, Constants.ARABIC_MONTH.size());
    }
}
