/*
 * Exercises the student's teacher screens under Robolectric against a stub server: the teachers
 * tab of Main2Activity with its all and favourite lists, the filter screen, a teacher's profile,
 * and NotifyTeacherListActivity. Tests first seed state on the server, such as students, statuses,
 * slots, favourites, subscriptions and reviews, through StubServer calls and per-student api
 * calls. They then drive the screens and check either the rendered rows or the server's own lists.
 * The static helpers are also used by ReservationsTest: signUp creates a student and stores it as
 * the signed-in account, tabFragment finds tab fragments nested in TeachersFragment, and
 * runForResult plays a started-for-result activity and hands its result back.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.home.TeachersFragment;
import com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity;
import com.fenravo.fenravo.view.teacherProfile.TeacherProfileActivity;
import com.fenravo.fenravo.view.teachers.AllTeachersFragment;
import com.fenravo.fenravo.view.teachers.FavoriteTeachersFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Teachers: browse, search and filter them, favourites and their order, a teacher's profile, and the
 * teachers the student is notified about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class TeachersTest {

    /**
     * Starts the stub server once, before any sign-up, which calls it directly.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    // ---- helpers shared with ReservationsTest

    /** A new student made on the server and stored as the signed-in account, as sign-in does. */
    static User signUp(String name) throws Exception {
        // The first 8 characters of a random UUID make the local part, so each call creates a
        // distinct student.
        return signUp(name, UUID.randomUUID().toString().substring(0, 8) + "@test.example");
    }

    /** The same with a given e-mail; the seed gives minutes to some e-mails when they sign up. */
    static User signUp(String name, String email) throws Exception {
        // A separate random tag feeds the phone number, so each sign-up sends its own phone even
        // when the same e-mail is passed in.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        JsonObject body = new JsonObject();
        body.addProperty("fullName", name);
        body.addProperty("email", email);
        body.addProperty("phone", "+9665" + Math.abs(tag.hashCode()));
        body.addProperty("password", "secret123");
        body.addProperty("gender", "female");
        // The sign-up reply carries the student and the access token separately; the token is
        // copied onto the user before it is stored.
        ResponseModel r = new Gson().fromJson(StubServer.call("POST", "student-sign-up", body.toString()), ResponseModel.class);
        User user = r.getStudent();
        user.setAccessToken(r.getaccessToken());
        // Both activation flags are set to true on the stored user, as a verified sign-in would
        // have them.
        user.setMailActivated(true);
        user.setMobileActivated(true);
        Context ctx = ApplicationProvider.getApplicationContext();
        Perference.setLang(ctx, "en");
        // Tests that create two students sign up the one who drives the screens last, because this
        // stores the account the app uses.
        AccountPreference.registerData(user);
        return user;
    }

    /** Calls the server as that student's other device would. */
    static JsonObject api(User u, String method, String path, String json) throws Exception {
        // Sends the request with this user's token, independent of the account stored for the app.
        return Students.api(u.getAccessToken(), method, path, json);
    }

    /**
     * Uses a stub-only endpoint. The JSON is built by string concatenation, so the id and status
     * must not contain quotes.
     */
    static void status(String teacherId, String status) throws Exception {
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"" + teacherId + "\",\"status\":\"" + status + "\"}");
    }

    /** Ids of the teachers a list endpoint answers, in order. */
    static List<String> ids(JsonObject reply) {
        // Expects an "items" array whose entries each have an "id"; the order of the reply is
        // kept.
        List<String> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("items")) out.add(e.getAsJsonObject().get("id").getAsString());
        return out;
    }

    /**
     * Taps the teachers item of the bottom navigation and idles so its fragment transaction
     * completes before tabs are looked up.
     */
    static Activity openTeachersTab() {
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        home.findViewById(R.id.navigation_teachers).performClick();
        AppHost.idle();
        return home;
    }

    /** The view of one tab of the teachers screen. */
    static View tab(Activity home, Class<? extends Fragment> cls) {
        return tabFragment(home, cls).getView();
    }

    /** One tab of the teachers screen. */
    static <T extends Fragment> T tabFragment(Activity home, Class<T> cls) {
        // Walks three levels: the activity's fragments, their children, where TeachersFragment
        // lives, and that fragment's children, which are the tabs. A missing tab fails with its
        // class name instead of returning null.
        for (Fragment host : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof TeachersFragment) {
                    for (Fragment t : f.getChildFragmentManager().getFragments()) {
                        if (cls.isInstance(t)) return cls.cast(t);
                    }
                }
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    static void selectTab(Activity home, int index) {
        // The first child of the TabLayout is the strip of tab views, so child index of it is the
        // tab at that index.
        TabLayout tabs = home.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        AppHost.idle();
    }

    static void layOut(View v) {
        // 720 px is 360dp at xhdpi (2 × 360), the width in the class config. Measuring at that
        // exact width and at most 4000 px tall, then laying out at the measured height, gives
        // lists in dialogs and detached screens children to search.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 720, v.getMeasuredHeight());
    }

    static List<String> texts(RecyclerView rv, int id) {
        // Idles first when a layout is pending, so the children reflect the latest adapter data.
        if (rv.isLayoutRequested()) AppHost.idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (((TextView) r.findViewById(id)).getText().toString().equals(text)) return r;
        }
        // A failure lists the texts that are visible, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(rv, id));
    }

    static void clickText(RecyclerView rv, String text) {
        // Waits until a row with this item_text_tv exists, because picker lists fill
        // asynchronously.
        AppHost.waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (((TextView) rv.getChildAt(i).findViewById(R.id.item_text_tv)).getText().toString().equals(text)) return true;
            }
            return false;
        });
        row(rv, R.id.item_text_tv, text).findViewById(R.id.item_text_tv).performClick();
        AppHost.idle();
    }

    /** Runs the activity an activity started for a result and hands its result back. */
    static Activity runForResult(Activity from, java.util.function.Consumer<Activity> use) {
        // get (not peek) consumes the pending intent, so nested calls each take the next one. The
        // activity must finish inside use, and its result code and data are then delivered to
        // from.
        ShadowActivity.IntentForResult sent = shadowOf(from).getNextStartedActivityForResult();
        Activity a = AppHost.start(sent.intent);
        use.accept(a);
        assertTrue(a.isFinishing());
        shadowOf(from).receiveResult(sent.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        AppHost.idle();
        return a;
    }

    // ---- jobs

    @Test
    public void browseAndSearchTeachers() throws Exception {
        // This student only reserves the slot; the one who browses signs up later.
        User other = signUp("Other Student");
        // another student holds a slot of Fatima's starting in ten minutes: she is busy soon
        JsonObject slot = JsonParser.parseString(StubServer.call("POST", "_stub/teacher-slot",
                "{\"teacherId\":\"t2\",\"from\":\"" + java.time.Instant.now().plusSeconds(600) + "\"}")).getAsJsonObject();
        api(other, "POST", "reserve-slot", "{\"slotId\":\"" + slot.get("id").getAsString() + "\"}");

        signUp("Browse Student");
        // Only t3 is online, so the online-first order puts Omar Hadi at index 0.
        for (String t : new String[]{"t1", "t2", "t4", "t5"}) status(t, "offline");
        status("t3", "online");
        Activity home = openTeachersTab();
        RecyclerView rv = tab(home, AllTeachersFragment.class).findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        List<String> shown = texts(rv, R.id.tv_teacher_name);
        assertEquals("Omar Hadi", shown.get(0)); // online first
        View omar = row(rv, R.id.tv_teacher_name, "Omar Hadi");
        assertEquals("4.9", ((TextView) omar.findViewById(R.id.tv_rating)).getText().toString());
        assertEquals("Matches your preferences", ((TextView) omar.findViewById(R.id.tv_teacher_categories)).getText().toString());
        assertEquals(home.getColor(R.color.colorPrimary), ((com.google.android.material.floatingactionbutton.FloatingActionButton)
                omar.findViewById(R.id.voice_fab)).getBackgroundTintList().getDefaultColor());
        String soon = ((TextView) row(rv, R.id.tv_teacher_name, "Fatima Noor").findViewById(R.id.tv_teacher_time)).getText().toString();
        assertTrue(soon, soon.matches("Busy in (9|10) min"));

        EditText search = tab(home, AllTeachersFragment.class).findViewById(R.id.et_search);
        // "fatima" in lower case matches "Fatima Noor", so the search ignores case for this input.
        search.setText("fatima");
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("[Fatima Noor]", texts(rv, R.id.tv_teacher_name).toString());

        search.setText("nobody");
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // An empty result shows tv_empty.
        assertEquals(View.VISIBLE, tab(home, AllTeachersFragment.class).findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void filterTeachersAndReset() throws Exception {
        signUp("Filter Student");
        // Two teachers are online, so the status filter alone leaves more than one, and the other
        // criteria must narrow the list to Omar.
        status("t3", "online");
        status("t4", "online");
        Activity home = openTeachersTab();
        View page = tab(home, AllTeachersFragment.class);
        RecyclerView rv = page.findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);

        page.findViewById(R.id.iv_filter).performClick();
        // The filter screen is run for a result from home, and each picker inside it is run for a
        // result from the filter, nested one level deeper.
        runForResult(home, filter -> {
            // Waits for the click listener to be set on the add-language button before clicking
            // it.
            AppHost.waitFor(() -> filter.findViewById(R.id.iv_add_language).hasOnClickListeners());
            filter.findViewById(R.id.iv_add_language).performClick();
            runForResult(filter, d -> clickText(d.findViewById(R.id.items_rv), "French"));      // Omar, Maryam
            filter.findViewById(R.id.iv_add_teacher_nationality).performClick();
            runForResult(filter, d -> clickText(d.findViewById(R.id.items_rv), "Jordan"));      // Omar
            filter.findViewById(R.id.iv_add_ejaza).performClick();
            runForResult(filter, d -> clickText(d.findViewById(R.id.items_rv), "The ten readings"));
            RecyclerView statuses = filter.findViewById(R.id.rv_status);
            // The status list is laid out by hand so that row() finds its children.
            layOut(statuses);
            row(statuses, R.id.tv_filter, "Online").findViewById(R.id.tv_filter).performClick();
            filter.findViewById(R.id.iv_add_teacher_category).performClick();
            // Categories are chosen in a dialog rather than an activity, so it is taken from
            // ShadowDialog.
            Dialog categories = ShadowDialog.getLatestDialog();
            RecyclerView cats = categories.findViewById(R.id.categories_rv);
            layOut(cats);
            row(cats, R.id.tv_filter, "Matches your preferences").findViewById(R.id.tv_filter).performClick();
            categories.findViewById(R.id.btn_save).performClick();
            filter.findViewById(R.id.btn_show_results).performClick();
        });
        // French, Jordan, the ten readings, online and the category together leave only Omar Hadi.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("[Omar Hadi]", texts(rv, R.id.tv_teacher_name).toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_reset_filter).getVisibility());

        // Resetting brings back all five teachers and hides the reset link.
        page.findViewById(R.id.tv_reset_filter).performClick();
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, page.findViewById(R.id.tv_reset_filter).getVisibility());
    }

    @Test
    public void favouritesReorderByDragAndSearch() throws Exception {
        User me = signUp("Fav Student");
        // Favourites are added as t1, t2, t3, which the list shows as Ahmad, Fatima, Omar.
        for (String t : new String[]{"t1", "t2", "t3"}) api(me, "POST", "add-teacher-to-favorites", "{\"teacherId\":\"" + t + "\"}");
        Activity home = openTeachersTab();
        selectTab(home, 1);
        View page = tab(home, FavoriteTeachersFragment.class);
        RecyclerView rv = page.findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        assertEquals("[Ahmad Salem, Fatima Noor, Omar Hadi]", texts(rv, R.id.tv_teacher_name).toString());

        // long press on Ahmad and drag him below Omar
        View first = rv.getChildAt(0);
        // The drag starts at the centre of the first row.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The target is half a row plus 10 px below the top of the third row, just past its
        // middle, so the dragged row moves beyond Omar.
        float to = rv.getChildAt(2).getTop() + first.getHeight() / 2f + 10;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 800 ms before moving lets the press count as a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Twenty moves of 1/20 of the distance each, with 20 ms idles between them, give the drag
        // gradual motion instead of one jump.
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 20f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // After the release, idling 1 s gives the drop time to finish before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Polls the server until t1 is third, which shows the new order was sent and not only
        // drawn.
        AppHost.waitFor(() -> {
            try {
                return ids(api(me, "GET", "get-favorite-teachers", null)).get(2).equals("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("[t2, t3, t1]", ids(api(me, "GET", "get-favorite-teachers", null)).toString());

        // the order holds when the screen is opened again
        Activity again = openTeachersTab();
        selectTab(again, 1);
        RecyclerView rv2 = tab(again, FavoriteTeachersFragment.class).findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv2.getAdapter() != null && rv2.getAdapter().getItemCount() == 3);
        assertEquals("[Fatima Noor, Omar Hadi, Ahmad Salem]", texts(rv2, R.id.tv_teacher_name).toString());

        ((EditText) tab(again, FavoriteTeachersFragment.class).findViewById(R.id.et_search)).setText("fat");
        AppHost.waitFor(() -> rv2.getAdapter().getItemCount() == 1);
        assertEquals("[Fatima Noor]", texts(rv2, R.id.tv_teacher_name).toString());
    }

    @Test
    public void teacherProfileFavouriteNotifyReviewsAndReport() throws Exception {
        User reviewer = signUp("Reviewer Student");
        // The review is written by another student before the browsing student signs up, so the
        // reviews tab has exactly one item.
        api(reviewer, "POST", "add-teacher-review", "{\"teacherId\":\"t1\",\"rate\":\"5\",\"comment\":\"Very clear recitation\"}");
        User me = signUp("Profile Student");
        Activity home = openTeachersTab();
        RecyclerView rv = tab(home, AllTeachersFragment.class).findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        // container_layout is the view whose click opens the profile.
        row(rv, R.id.tv_teacher_name, "Ahmad Salem").findViewById(R.id.container_layout).performClick();
        Activity profile = AppHost.next(home);
        assertTrue(profile instanceof TeacherProfileActivity);
        assertEquals("Ahmad Salem", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Ahmad Salem teaches Quran recitation and tajweed.", ((TextView) profile.findViewById(R.id.tv_brief)).getText().toString());
        ViewGroup langs = profile.findViewById(R.id.flex_language);
        assertEquals("Arabic", ((TextView) langs.getChildAt(0)).getText().toString());
        assertEquals("English", ((TextView) langs.getChildAt(1)).getText().toString());

        // favourite from the menu, and notifications from the bell
        shadowOf(profile).clickMenuItem(R.id.fav);
        AppHost.waitFor(() -> {
            try {
                return ids(api(me, "GET", "get-favorite-teachers", null)).contains("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The bell subscribes the student, which shows up in get-subscrib-teachers.
        profile.findViewById(R.id.iv_noti).performClick();
        AppHost.waitFor(() -> {
            try {
                return ids(api(me, "GET", "get-subscrib-teachers", null)).contains("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(profile).clickMenuItem(R.id.fav);
        AppHost.waitFor(() -> {
            try {
                return !ids(api(me, "GET", "get-favorite-teachers", null)).contains("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // the students' reviews, then a report
        selectTab(profile, 2);
        RecyclerView comments = profile.findViewById(R.id.rv_comments);
        AppHost.waitFor(() -> comments.getAdapter().getItemCount() == 1);
        layOut(comments);
        assertEquals("[Very clear recitation]", texts(comments, R.id.tv_comment).toString());
        profile.findViewById(R.id.tv_report_teacher).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Sending with an empty reason is refused with a toast; the same dialog then accepts a
        // typed reason.
        report.findViewById(R.id.btn_send_report).performClick();
        assertEquals("Please write the reason", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_report_reason)).setText("Was late");
        report.findViewById(R.id.btn_send_report).performClick();
        AppHost.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aProfileClosesForATeacherNotLoadedHereAndShowsOneWithoutAStatus() throws Exception {
        signUp("Linked Student");
        Context ctx = ApplicationProvider.getApplicationContext();
        // the system goes no further than onCreate with a screen that finishes there
        AppHost.boot();
        // Only create() is run because the screen finishes during onCreate; "t-unknown" is not
        // among the loaded teachers.
        Activity unknown = Robolectric.buildActivity(TeacherProfileActivity.class,
                new Intent(ctx, TeacherProfileActivity.class).putExtra("TEACHER_ID", "t-unknown")).create().get();
        assertTrue(unknown.isFinishing());
        // The model extra has only an id and a name, no status, and the profile still shows and
        // stays open.
        Activity profile = AppHost.start(new Intent(ctx, TeacherProfileActivity.class)
                .putExtra("TEACHER_MODEL", "{\"id\":\"t1\",\"fullName\":\"Ahmad Salem\"}"));
        assertEquals("Ahmad Salem", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(!profile.isFinishing());
    }

    @Test
    public void notifyListTogglesChangeOnlyTheirOwnFlag() throws Exception {
        User me = signUp("Notify Student");
        // Both teachers start subscribed, so both notify icons start in the sel_noti state.
        for (String t : new String[]{"t1", "t2"}) {
            api(me, "POST", "subscribe-teacher", "{\"teacherId\":\"" + t + "\",\"isSubscribed\":true}");
        }
        Activity list = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), NotifyTeacherListActivity.class));
        RecyclerView rv = list.findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("[Ahmad Salem, Fatima Noor]", texts(rv, R.id.tv_name).toString());
        // The drawable's source resource id identifies the icon state that is shown.
        assertEquals(R.drawable.sel_noti, shadowOf(((ImageView) row(rv, R.id.tv_name, "Fatima Noor").findViewById(R.id.iv_notify)).getDrawable()).getCreatedFromResId());

        // Toggling the favourite of t1 must leave both subscriptions in place.
        row(rv, R.id.tv_name, "Ahmad Salem").findViewById(R.id.iv_fav).performClick();
        AppHost.waitFor(() -> {
            try {
                return ids(api(me, "GET", "get-favorite-teachers", null)).contains("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("[t1, t2]", ids(api(me, "GET", "get-subscrib-teachers", null)).toString());

        // Toggling the notification of t1 removes only its subscription; the favourite added just
        // before stays.
        row(rv, R.id.tv_name, "Ahmad Salem").findViewById(R.id.iv_notify).performClick();
        AppHost.waitFor(() -> {
            try {
                return !ids(api(me, "GET", "get-subscrib-teachers", null)).contains("t1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("[t1]", ids(api(me, "GET", "get-favorite-teachers", null)).toString());
    }
}
