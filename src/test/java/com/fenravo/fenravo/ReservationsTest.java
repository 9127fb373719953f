/*
 * Drives the app under Robolectric against StubServer to check reserving a teacher's slot from the
 * profile's schedule, the student's reservations calendar, pull-to-refresh and joining a
 * reservation that has already started. Each test creates its own slots through the server's slot
 * endpoint and reserves them with freshly signed-up students, so tests do not share reservations.
 * Before each test the default time zone is shifted so the local clock reads between noon and 1
 * pm. That keeps slots an hour or two ahead on the same local day. Expected chip times are
 * formatted from the slot instants in that same zone.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.TeachersTest.api;
import static com.fenravo.fenravo.TeachersTest.layOut;
import static com.fenravo.fenravo.TeachersTest.openTeachersTab;
import static com.fenravo.fenravo.TeachersTest.selectTab;
import static com.fenravo.fenravo.TeachersTest.signUp;
import static com.fenravo.fenravo.TeachersTest.status;
import static com.fenravo.fenravo.TeachersTest.tab;
import static com.fenravo.fenravo.TeachersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.teacherProfile.TeacherProfileActivity;
import com.fenravo.fenravo.view.teachers.ReservationFragment;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reserving a teacher's slot, the student's reservations calendar, and joining a running reservation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class ReservationsTest {

    /**
     * Set by noonZone before each test; expected chip times are formatted in it, and the second
     * zone of the time-zone check is derived from its raw offset.
     */
    private TimeZone zone;

    /**
     * Runs once per class; StubServer.start returns at once when the JVM already has a server
     * running.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** A device zone where it is now between noon and 1 pm, so the slots made below fall on today. */
    @Before
    public void noonZone() {
        // The UTC hour picks the offset that makes local time noon, e.g. at 09:xx UTC the offset
        // is 12 - 9 = +3; at 20:xx UTC it is 12 - 20 = -8.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // %+03d always writes a sign and two digits, so +3 becomes GMT+03:00 and -8 becomes
        // GMT-08:00.
        zone = TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%+03d:00", 12 - hour));
        // Made the JVM default so code that reads the default zone sees the same local time as the
        // expected strings.
        TimeZone.setDefault(zone);
        // The call status is a static field, so it persists between tests in the same class
        // loader; each test starts from IDLE.
        com.fenravo.common.utils.CallStatus.userCallStatus = com.fenravo.common.utils.CallStatus.CALL_STATUS.IDLE;
        // Camera, microphone and phone-state permissions are granted on the shadow application, so
        // permission checks on the call path find them granted.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** A new slot of the teacher starting that many minutes from now; answers its id. */
    static String slot(String teacherId, int inMinutes, int minutes) throws Exception {
        // Turns the offset in minutes into an instant; a negative inMinutes, as in the join tests,
        // gives a slot that has already started.
        return slot(teacherId, Instant.now().plusSeconds(inMinutes * 60L), minutes);
    }

    /**
     * Posts teacher id, start and length to _stub/teacher-slot, with the instant written by
     * Instant.toString as an ISO-8601 UTC timestamp, and answers the id the server assigned.
     */
    static String slot(String teacherId, Instant from, int minutes) throws Exception {
        JsonObject s = JsonParser.parseString(StubServer.call("POST", "_stub/teacher-slot", "{\"teacherId\":\"" + teacherId
                + "\",\"from\":\"" + from + "\",\"minutes\":" + minutes + "}")).getAsJsonObject();
        // A response body without an id fails here with a NullPointerException.
        return s.get("id").getAsString();
    }

    /**
     * Reserves through the app-facing API as the given student and asserts the statusCode field of
     * the JSON body is 200.
     */
    static void reserve(User u, String slotId) throws Exception {
        assertEquals(200, api(u, "POST", "reserve-slot", "{\"slotId\":\"" + slotId + "\"}").get("statusCode").getAsInt());
    }

    /**
     * Formats an instant the way the chips show it, as a 12-hour time with an AM/PM marker, e.g.
     * 14:30 in the given zone gives 02:30 PM under an English locale.
     */
    private static String hhmm(Instant at, TimeZone in) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("hh:mm a", Locale.getDefault());
        f.setTimeZone(in);
        return f.format(java.util.Date.from(at));
    }

    /**
     * Searches only the children attached after layout, so a chip scrolled out of view is not
     * found; layout runs first when one is pending, since otherwise there may be no children.
     */
    private static View chip(RecyclerView rv, String time) {
        if (rv.isLayoutRequested()) layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.from_time_Tv);
            if (t.getText().toString().equals(time)) return t;
        }
        // Listing the visible times in the message shows at once when expected and shown times
        // differ by a zone.
        throw new AssertionError("no chip " + time + " in " + texts(rv, R.id.from_time_Tv));
    }

    /** The voice-or-video question, if it shows. */
    private static Dialog callTypeDialog() {
        // Walks the shown dialogs newest first and returns the latest SweetAlertDialog still
        // showing, so an older dismissed one is skipped.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof cn.pedant.SweetAlert.SweetAlertDialog && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * Chip state is read from its text colour: the test expects red for taken, primary for free
     * and white for a slot this student holds.
     */
    private static int color(View chip) {
        return ((TextView) chip).getCurrentTextColor();
    }

    /**
     * Reserves a free slot from the teacher profile, checks taken, free and mine colours, cancels
     * it, then changes the display zone and expects the chip times to move.
     */
    @Test
    public void reserveAFreeSlotThenCancelIt() throws Exception {
        // two new slots of Yusuf's: another student takes the first, the second is free
        Instant at1 = Instant.now().plusSeconds(90 * 60L);
        // The free slot starts 30 minutes after the taken one; starting 90 minutes ahead of a
        // local time near noon keeps both after now and on today's schedule.
        Instant at2 = at1.plusSeconds(30 * 60L);
        String taken = slot("t5", at1, 30);
        String free = slot("t5", at2, 30);
        // A different student takes the first slot, so it shows as taken to the student signed up
        // next.
        reserve(signUp("Taker Student"), taken);
        User me = signUp("Schedule Student");
        // Finds the teacher by name and takes the first result as the profile's model; the slots
        // were made for t5, so the test relies on that result being t5.
        User yusuf = new Gson().fromJson(api(me, "POST", "teachers-query", "{\"name\":\"Yusuf\"}").getAsJsonArray("items").get(0), User.class);

        // The profile reads its teacher from the TEACHER_MODEL extra, given as JSON.
        Activity profile = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), TeacherProfileActivity.class)
                .putExtra("TEACHER_MODEL", new Gson().toJson(yusuf)));
        // Tab index 1 is the schedule tab holding schedule_rec.
        selectTab(profile, 1);
        RecyclerView chips = profile.findViewById(R.id.schedule_rec);
        // Chips are looked up only after the schedule has loaded at least one item.
        AppHost.waitFor(() -> chips.getAdapter().getItemCount() > 0);
        String takenAt = hhmm(at1, zone);
        String freeAt = hhmm(at2, zone);
        assertEquals(profile.getColor(R.color.red_btn_bg_color), color(chip(chips, takenAt)));
        assertEquals(profile.getColor(R.color.colorPrimary), color(chip(chips, freeAt)));

        // a taken slot can't be reserved: the tap does nothing
        Dialog before = ShadowDialog.getLatestDialog();
        chip(chips, takenAt).performClick();
        AppHost.idle();
        // Identity comparison with the dialog seen before the tap shows that no new dialog opened.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertEquals(profile.getColor(R.color.red_btn_bg_color), color(chip(chips, takenAt)));

        // A free chip reserves on the tap itself, with no confirmation dialog; the schedule then
        // reloads.
        chip(chips, freeAt).performClick();
        // chip throws while the reloaded list is still empty, so the lambda answers false and
        // waitFor keeps polling.
        AppHost.waitFor(() -> {
            layOut(chips);
            try {
                return color(chip(chips, freeAt)) == profile.getColor(R.color.white);
            } catch (AssertionError reloading) { // the list is empty while the schedule reloads
                return false;
            }
        });
        // Checks on the server that this student holds the slot, not only that the colour changed;
        // holder stays empty if the slot is not in reservedSlots.
        String holder = "";
        for (com.google.gson.JsonElement e : api(me, "POST", "get-teacher-schedule", "{\"teacherId\":\"t5\"}").getAsJsonArray("reservedSlots")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(free)) holder = e.getAsJsonObject().get("studentId").getAsString();
        }
        assertEquals(me.getId(), holder);

        // cancelling mine frees it
        chip(chips, freeAt).performClick();
        // Tapping one's own chip opens a confirmation; its confirm button cancels the reservation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        AppHost.waitFor(() -> {
            layOut(chips);
            try {
                return color(chip(chips, freeAt)) == profile.getColor(R.color.colorPrimary);
            } catch (AssertionError reloading) {
                return false;
            }
        });

        // another time zone moves the chips
        profile.findViewById(R.id.tv_time_zone).performClick();
        // The zone picker dialog lists zone IDs in items_rv.
        Dialog zones = ShadowDialog.getLatestDialog();
        RecyclerView list = zones.findViewById(R.id.items_rv);
        // Takes the first zone ID whose raw offset is one hour (3,600,000 ms) ahead, e.g.
        // GMT+03:00 gives an ID at +04:00, so chip times move by one hour.
        String other = TimeZone.getAvailableIDs(zone.getRawOffset() + 3600000)[0];
        // The row's position is taken from the full ID list, on the assumption that the picker
        // lists zones in that order, so scrolling there puts the row on screen.
        int at = java.util.Arrays.asList(TimeZone.getAvailableIDs()).indexOf(other);
        list.scrollToPosition(at);
        layOut(list);
        TeachersTest.row(list, R.id.item_text_tv, other).findViewById(R.id.item_text_tv).performClick();
        AppHost.idle();
        // The free slot's start formatted in the new zone is what the chips should now show.
        String moved = hhmm(at2, TimeZone.getTimeZone(other));
        AppHost.waitFor(() -> {
            layOut(chips);
            return texts(chips, R.id.from_time_Tv).contains(moved);
        });
        // The label shows the chosen zone ID.
        assertEquals(other, ((TextView) profile.findViewById(R.id.tv_time_zone)).getText().toString());
    }

    /**
     * Reserves three slots, checks the day strip's count and today's rows, cancels one and then
     * the rest, and pages through the months.
     */
    @Test
    public void myReservationsCalendarCountsAndCancel() throws Exception {
        User me = signUp("Calendar Student");
        // Two slots today, 60 and 90 minutes ahead, with different teachers.
        String a = slot("t1", 60, 30);
        String b = slot("t2", 90, 30);
        reserve(me, a);
        reserve(me, b);
        // Three days plus an hour ahead lands on another day, so today's list holds only two rows
        // and this reservation survives cancel-all.
        reserve(me, slot("t3", 60 + 3 * 24 * 60, 30)); // later this month or the next
        Activity home = openTeachersTab();
        // Tab index 2 is the reservations page.
        selectTab(home, 2);
        View page = tab(home, ReservationFragment.class);
        RecyclerView days = page.findViewById(R.id.calender_rec);
        RecyclerView rows = page.findViewById(R.id.reserved_slots_rec);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layOut(days);
        // The first child of the day strip is read as today, which assumes the strip starts at the
        // current day.
        assertEquals("2", ((TextView) days.getChildAt(0).findViewById(R.id.calender_counter_tv)).getText().toString());
        View badge = days.getChildAt(0).findViewById(R.id.calender_counter_tv);
        // The badge must have been laid out with some height and must end inside its day cell.
        assertTrue("the count has room in the day strip", badge.getHeight() > 0 && badge.getBottom() <= days.getChildAt(0).getHeight());
        layOut(rows);
        // Rows follow start time, so the teacher of the slot 60 minutes ahead is expected first.
        assertEquals("[Ahmad Salem, Fatima Noor]", texts(rows, R.id.teacher_name_tv).toString());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.join_session_but).getVisibility()); // not started yet

        // cancel one: the day's count follows
        rows.getChildAt(0).findViewById(R.id.cancel_session_but).performClick();
        // Cancelling one row needs the confirm button of the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The day's badge updates after the rows do, so it is polled separately.
        AppHost.waitFor(() -> {
            layOut(days);
            return "1".equals(((TextView) days.getChildAt(0).findViewById(R.id.calender_counter_tv)).getText().toString());
        });

        // cancel all of the day
        page.findViewById(R.id.cancel_allTV).performClick();
        // Cancel-all removes the day's remaining row.
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        AppHost.waitFor(() -> {
            layOut(days);
            // An empty day's badge becomes INVISIBLE, which keeps its space, rather than GONE.
            return days.getChildAt(0).findViewById(R.id.calender_counter_tv).getVisibility() == View.INVISIBLE;
        });
        // Only the reservation three days ahead remains; adding the current and next month counts
        // it wherever the month ends, e.g. reserved on the 29th of a 30-day month it falls in the
        // next month.
        assertEquals(1, api(me, "POST", "student-reserved-days", "{\"month\":" + (ZonedDateTime.now().getMonthValue())
                + ",\"year\":" + ZonedDateTime.now().getYear() + "}").getAsJsonArray("reservedSlots").size()
                + api(me, "POST", "student-reserved-days", "{\"month\":" + (ZonedDateTime.now().plusMonths(1).getMonthValue())
                + ",\"year\":" + ZonedDateTime.now().plusMonths(1).getYear() + "}").getAsJsonArray("reservedSlots").size());

        // next and previous month
        TextView month = page.findViewById(R.id.month_title_tv);
        String now = month.getText().toString();
        page.findViewById(R.id.next_iv).performClick();
        AppHost.idle();
        // Next must change the month title.
        assertTrue(!now.equals(month.getText().toString()));
        page.findViewById(R.id.previous_iv).performClick();
        AppHost.idle();
        // Previous after next returns to the starting month.
        assertEquals(now, month.getText().toString());
        page.findViewById(R.id.previous_iv).performClick(); // not before the current month
        AppHost.idle();
        assertEquals(now, month.getText().toString());
    }

    /**
     * Books a second slot through the API after the page has loaded, then runs the refresh
     * callback and expects both rows with the spinner stopped.
     */
    @Test
    public void pullingTheReservationsDownLoadsThemAgain() throws Exception {
        User me = signUp("Refresh Student");
        reserve(me, slot("t1", 60, 30));
        Activity home = openTeachersTab();
        selectTab(home, 2);
        View page = tab(home, ReservationFragment.class);
        RecyclerView rows = page.findViewById(R.id.reserved_slots_rec);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        reserve(me, slot("t2", 90, 30)); // booked meanwhile on another device
        SwipeRefreshLayout pull = page.findViewById(R.id.swipe_refresh_layout);
        TeachersTest.tabFragment(home, ReservationFragment.class).onRefresh(); // as the pull gesture does
        // isRefreshing false shows that the refresh finished, not only that the new row arrived.
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 2 && !pull.isRefreshing());
    }

    /**
     * A slot that started five minutes ago, with its teacher online, shows a join button; joining
     * and choosing video starts the call screen.
     */
    @Test
    public void joinARunningReservation() throws Exception {
        User me = signUp("Join Student", "join@test.example");
        // Starting five minutes ago with a 30-minute length, the slot has 25 minutes left.
        String running = slot("t4", -5, 30);
        reserve(me, running);
        // The teacher is set online before the page loads the reservation.
        status("t4", "online");
        Activity home = openTeachersTab();
        selectTab(home, 2);
        View page = tab(home, ReservationFragment.class);
        RecyclerView rows = page.findViewById(R.id.reserved_slots_rec);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        View join = rows.getChildAt(0).findViewById(R.id.join_session_but);
        // A running reservation shows join, unlike the future one in the calendar test.
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The dialog's cancel button chooses video and its confirm button chooses voice, as the
        // isVideo extras checked in the two join tests show.
        callTypeDialog().findViewById(R.id.cancel_button).performClick(); // video
        // Waits until a start is queued, then takes the started intent off the queue.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(TokBoxCallScreenActvity.class.getName(), call.getComponent().getClassName());
        // The call screen gets a flag that it was opened from a reservation, and the join's
        // response is passed on as a string.
        assertTrue(call.getBooleanExtra("JoiningFromReservation", false));
        assertEquals("true", call.getStringExtra("isVideo"));
        assertNotNull(call.getStringExtra("create_call_response"));
    }

    /**
     * Opening home with the running slot's id in the id extra, as a notification would, brings up
     * the call-type question once the reservations tab shows, with no join tap.
     */
    @Test
    public void reservationNotificationLeadsToJoin() throws Exception {
        User me = signUp("Notified Student", "notified@test.example");
        // Started two minutes ago, so the slot is running.
        String running = slot("t2", -2, 30);
        reserve(me, running);
        status("t2", "online");
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class).putExtra("id", running));
        home.findViewById(R.id.navigation_teachers).performClick();
        AppHost.idle();
        selectTab(home, 2);
        AppHost.waitFor(() -> callTypeDialog() != null);
        // Confirm chooses voice, so isVideo is false below.
        callTypeDialog().findViewById(R.id.confirm_button).performClick(); // voice
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(TokBoxCallScreenActvity.class.getName(), call.getComponent().getClassName());
        assertEquals("false", call.getStringExtra("isVideo"));
    }
}
