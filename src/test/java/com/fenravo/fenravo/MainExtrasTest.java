/*
 * Robolectric tests around the home screen: the notifications inbox and the bell badge, deep links
 * routed through the splash screen, the draggable support button, the registration reminder worker
 * and analytics events. Sign-up, sign-in, API calls and unique emails come from MainScreenTest.
 * Before each test the language is set to English, the socket is closed and the static
 * DeepLinkConstants fields are reset, because these statics outlive a test in the same JVM and
 * would steer a later launch. Assertions mostly read the intents that Robolectric's shadows
 * record, and a screen is started with AppHost only when its contents matter.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.MainScreenTest.api;
import static com.fenravo.fenravo.MainScreenTest.drain;
import static com.fenravo.fenravo.MainScreenTest.signIn;
import static com.fenravo.fenravo.MainScreenTest.signUp;
import static com.fenravo.fenravo.MainScreenTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenravo.common.Constants;
import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.BadgeDrawable;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.SplashActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.Register1Activity;
import com.fenravo.fenravo.view.paymentPackages.PaymentPackagesActivity;
import com.fenravo.fenravo.view.teachers.NotificationListActivity;
import com.fenravo.fenravo.view.teachers.TeacherEvaluationActivity;
import com.fenravo.fenravo.worker.RegistrationWorker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;

/** Around the main screen: the notifications inbox, deep links, WhatsApp support and the registration reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainExtrasTest {

    /**
     * The application context, used for intents, preferences and the notification service.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void closeSocket() {
        // the next test's student must not get this student's live events
        SocketClientListener.closeSocket();
    }

    /**
     * The pending deep link type and every flag are cleared, so home does not open a screen or tab
     * left by an earlier link test.
     */
    @Before
    public void english() {
        Perference.setLang(ctx, "en");
        SocketClientListener.closeSocket();
        DeepLinkConstants.deepLinkType = null;
        DeepLinkConstants.OPEN_SESSIONS = DeepLinkConstants.OPEN_DEPENDENT = DeepLinkConstants.TEACHER_LIST = false;
        DeepLinkConstants.SHARE_APP = DeepLinkConstants.CALL_RANDOM_TEACHER = false;
    }

    private static String started(Intent i) {
        // Returns null for a null intent or one with no component, such as a chooser or view
        // intent, so comparisons fail cleanly instead of throwing.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    // ---- 4. notifications inbox

    @Test
    public void bellOpensTheInboxWhichAsksToRateTheLastCall() throws Exception {
        // The seeded account needs a finished call: the teacher is set online, a voice call log is
        // created, then the stub accepts and ends the call.
        String token = signIn("email", "rev6@test.example").getaccessToken();
        try {
            StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t5\",\"status\":\"online\"}");
            String call = api("POST", "create-call-log", "{\"teacherId\":\"t5\",\"callType\":\"Voice\"}", token);
            // The full response is the failure message, so a failed call shows what the server
            // answered.
            assertTrue(call, call.contains("\"statusCode\":200"));
            StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t5\"}");
            StubServer.call("POST", "_stub/call-end", "{\"teacherId\":\"t5\"}");
        } finally {
            // Runs even when an assertion fails, so later tests never see this teacher online.
            StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t5\",\"status\":\"offline\"}");
        }

        // home asks for the rating first
        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ctx, Main2Activity.class));
        // A one-slot array lets the lambda store the intent that satisfied the wait, since
        // getNextStartedActivity consumes it.
        Intent[] first = new Intent[1];
        AppHost.waitFor(() -> (first[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(TeacherEvaluationActivity.class.getName(), started(first[0]));
        drain(home);
        shadowOf(home).clickMenuItem(R.id.fav);
        Intent inbox = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), started(inbox));

        Activity list = AppHost.start(inbox);
        Intent[] rate = new Intent[1];
        // The inbox also prompts for the rating, passing the teacher's name and id as extras.
        AppHost.waitFor(() -> (rate[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(TeacherEvaluationActivity.class.getName(), started(rate[0]));
        assertEquals("Yusuf Karim", rate[0].getStringExtra("TEACHER_NAME"));
        assertEquals("t5", rate[0].getStringExtra("TEACHER_ID"));
    }

    /** The count the bell's badge shows, or null without one. */
    private static String badge(Main2Activity a) {
        // The bell icon is a LayerDrawable; its ic_badge layer is a BadgeDrawable only while a
        // count is shown, and its private "count" field is read reflectively as a String.
        Drawable d = ((LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav).getIcon())
                .findDrawableByLayerId(R.id.ic_badge);
        return d instanceof BadgeDrawable ? ReflectionHelpers.getField(d, "count") : null;
    }

    @Test
    public void inboxListsTheNotificationsNewestFirstAndTheBadgeClearsOnReturn() throws Exception {
        String id = signUp("Bell Student", unique("bell")).getStudent().getId();
        // Two notifications are pushed in order, so newest first means "Second" at row 0 and
        // "First" at row 1.
        for (String t : new String[]{"First", "Second"}) {
            StubServer.call("POST", "_stub/notification", "{\"studentId\":\"" + id + "\",\"title\":\"" + t + "\",\"body\":\"" + t + " text\"}");
        }
        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ctx, Main2Activity.class));
        AppHost.waitFor(() -> "2".equals(badge(home)));

        // the bell rebuilds the menu, which asks again before the inbox has read them
        Object bell = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav);
        shadowOf(home).clickMenuItem(R.id.fav);
        AppHost.waitFor(() -> ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav) != bell && "2".equals(badge(home)));
        Activity list = AppHost.start(shadowOf(home).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.rv_notifications);
        AppHost.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Second", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_title_tv)).getText().toString());
        assertEquals("Second text", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_body_tv)).getText().toString());
        assertEquals("First", ((TextView) rows.getChildAt(1).findViewById(R.id.notification_title_tv)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());

        // back home
        list.finish();
        // Pausing and resuming home by hand lets its resume path refresh the badge; after the
        // inbox has shown the notifications, the badge layer is gone and badge returns null.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        AppHost.waitFor(() -> badge(home) == null);
    }

    @Test
    public void notificationExtraOpensTheInboxFromHome() throws Exception {
        signUp("Inbox Student", unique("inbox"));
        // The "fromNotification" extra makes home start the inbox at once, so it is checked right
        // after start with no wait.
        Intent tapped = new Intent(ctx, Main2Activity.class).putExtra("fromNotification", true);
        Main2Activity home = (Main2Activity) AppHost.start(tapped);
        assertEquals(NotificationListActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
    }

    // ---- 5. deep links

    private Activity splash(String type) {
        // The "type" query parameter picks the target; setClass sends the view intent to the
        // splash screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?type=" + type)).setClass(ctx, SplashActivity.class);
        return AppHost.start(link);
    }

    private int tabAfter(Activity splash) {
        // Splash must hand over to home; home is started and idled so that its selected bottom tab
        // can be read.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), started(home));
        Main2Activity a = (Main2Activity) AppHost.start(home);
        AppHost.idle();
        return ((BottomNavigationView) a.findViewById(R.id.bottom_nav_view)).getSelectedItemId();
    }

    @Test
    public void linkOpensItsScreenOverHome() throws Exception {
        signUp("Link Student", unique("link"));
        // the screen is started last, over home
        Activity s = splash("packages");
        Intent packages = shadowOf(s).getNextStartedActivity();
        assertEquals(PaymentPackagesActivity.class.getName(), started(packages));
        assertEquals(Main2Activity.class.getName(), started(shadowOf(s).getNextStartedActivity()));
        AppHost.start(packages);

        // A sessions link opens no separate screen; it selects the sessions tab on home.
        assertEquals(R.id.navigation_sessions, tabAfter(splash("sessions")));
    }

    @Test
    public void everyLinkTypeHasItsScreenOrTab() throws Exception {
        signUp("Links Student", unique("links"));
        // Each row pairs a link type with the screen class it must start; "studentPackages" and
        // "myBlanace" both expect the balance report.
        String[][] screens = {
                {"policy", "com.fenravo.fenravo.view.WebViewActivity"},
                {"settings", "com.fenravo.fenravo.view.settings.SettingActivity"},
                {"teacherNotifications", "com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity"},
                {"myProfile", "com.fenravo.fenravo.view.studentProfile.ProfileActivity"},
                {"contactUs", "com.fenravo.fenravo.view.ContactUs.ContactUsActivity"},
                {"aboutFenravo", "com.fenravo.fenravo.view.info.AboutUsActivity"},
                {"studentPackages", "com.fenravo.fenravo.view.packages.BalanceReportActivity"},
                {"myBlanace", "com.fenravo.fenravo.view.packages.BalanceReportActivity"},
                {"balanceTransfer", "com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity"},
                {"plan", "com.fenravo.fenravo.view.plan.StudentPlansActivity"}};
        for (String[] t : screens) {
            Activity s = splash(t[0]);
            Intent screen = shadowOf(s).getNextStartedActivity();
            // The link type is the assertion message, so a failure names the row.
            assertEquals(t[0], t[1], started(screen));
            assertEquals(t[0], Main2Activity.class.getName(), started(shadowOf(s).getNextStartedActivity()));
            // Only the policy link is also checked for its URL, the student terms.
            if (t[0].equals("policy")) assertEquals(Constants.TERMS_Student, screen.getStringExtra("URL"));
        }

        // These types open no screen of their own; each selects a bottom tab on home.
        assertEquals(R.id.navigation_teachers, tabAfter(splash("teacherList")));
        assertEquals(R.id.navigation_teachers, tabAfter(splash("favoriteTeachers")));
        assertEquals(R.id.navigation_dependents, tabAfter(splash("manageDep")));

        // sharing the app offers the share sheet from home
        Activity s = splash("shareApp");
        Main2Activity home = (Main2Activity) AppHost.start(shadowOf(s).getNextStartedActivity());
        // For shareApp the splash screen starts home, and home then starts a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        // an unknown type lands on the home tab and nothing else
        Activity u = splash("nothing");
        assertEquals(R.id.navigation_home, tabAfter(u));
        // Home was already taken from the splash's started intents, so null here means no other
        // screen was opened.
        assertNull(shadowOf(u).getNextStartedActivity());
    }

    // ---- 7. support by WhatsApp

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A one-pointer event with down and event time both now, at view-relative x and y; it is
        // recycled after dispatch and the looper is idled for any posted work.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        AppHost.idle();
    }

    @Test
    public void whatsappButtonDragsAndOpensTheChat() throws Exception {
        signUp("Fab Student", unique("fab"));
        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ctx, Main2Activity.class));
        View fab = home.findViewById(R.id.fab);
        drain(home);

        float x = fab.getX();
        float y = fab.getY();
        // A drag of 100 px left and 200 px up must move the button more than 0.5 px on each axis
        // and must not open the chat.
        touch(fab, MotionEvent.ACTION_DOWN, 300, 500);
        touch(fab, MotionEvent.ACTION_MOVE, 200, 300);
        touch(fab, MotionEvent.ACTION_UP, 200, 300);
        assertNotEquals(x, fab.getX(), 0.5f);
        assertNotEquals(y, fab.getY(), 0.5f);
        assertNull(shadowOf(home).getNextStartedActivity());

        touch(fab, MotionEvent.ACTION_DOWN, 200, 300);
        // A 3 px and 2 px wobble between down and up counts as a tap and opens the chat link with
        // ACTION_VIEW.
        touch(fab, MotionEvent.ACTION_UP, 203, 302);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/15550100000", chat.getDataString());
    }

    // ---- 8. registration reminder

    private Notification reminder(String type) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first ensures getNotification(1) finds only a notification posted by this
        // run.
        nm.cancelAll();
        // as WorkManager runs it
        Data input = new Data.Builder().putString("type", type).build();
        // Parameters are built by hand with a random id, the "type" input, no tags, run attempt 1
        // and direct executors, so doWork runs synchronously in the test thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                1, Runnable::run, new WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(), null, null);
        // The worker reports success even when it posts nothing, as the last check in the reminder
        // test relies on.
        assertEquals(ListenableWorker.Result.success(), new RegistrationWorker(ctx, params).doWork());
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void reminderWithoutAnAccountOpensSignUpOrSignIn() throws Exception {
        // With the stored account cleared, the worker posts a reminder.
        AccountPreference.completeLogout();
        Notification n = reminder("sign_up");
        assertNotNull(n);
        assertEquals(ctx.getString(R.string.complete_your_registration_now), shadowOf(n).getContentTitle().toString());
        PendingIntent open = n.contentIntent;
        // The saved intent of the pending intent shows which screen a tap opens: Register1Activity
        // for "sign_up", LoginActivity for "sign_in".
        assertEquals(Register1Activity.class.getName(), started(shadowOf(open).getSavedIntent()));

        Notification login = reminder("sign_in");
        assertEquals(ctx.getString(R.string.register_with_us_now), shadowOf(login).getContentTitle().toString());
        assertEquals(LoginActivity.class.getName(), started(shadowOf(login.contentIntent).getSavedIntent()));

        // a stored account gets no reminder
        signUp("Kept Student", unique("kept"));
        // After signUp stores an account, the same "sign_up" run posts no notification.
        assertNull(reminder("sign_up"));
    }

    // ---- 9. analytics

    private static String lastEvent(String name) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The name plus a space must start the message, so a longer event name that only
            // shares the prefix is not taken; the last match wins, and null means none was logged.
            if (item.msg.startsWith(name + " ")) found = item.msg;
        }
        return found;
    }

    @Test
    public void analyticsEventsCarryTheKindOfStudent() throws Exception {
        signIn("email", "huda6@test.example");
        // Clearing the log before each launch ensures the event found comes from that launch.
        ShadowLog.clear();
        AppHost.start(new Intent(ctx, Main2Activity.class));
        String event = lastEvent("StudentHomeScreen");
        assertNotNull(event);
        assertTrue(event, event.contains("UserType=Student") && event.contains("Gender=female"));

        ResponseModel manager = signUp("Adel Manager", unique("an"));
        // Giving the account a dependent turns it into a dependent manager; signing in again
        // reloads the student the event reports.
        MainScreenTest.dependentOf(manager.getaccessToken());
        signIn("email", manager.getStudent().getEmail());
        ShadowLog.clear();
        AppHost.start(new Intent(ctx, Main2Activity.class));
        assertTrue(lastEvent("StudentHomeScreen"), lastEvent("StudentHomeScreen").contains("UserType=DependentManager"));

        // dependentOf is called again and its return value is used as a username, so the test
        // signs in as a dependent.
        signIn("username", MainScreenTest.dependentOf(manager.getaccessToken()));
        ShadowLog.clear();
        AppHost.start(new Intent(ctx, Main2Activity.class));
        // "Dependent" must be followed by a comma or the closing "}]", so "DependentManager"
        // cannot match.
        assertTrue(lastEvent("StudentHomeScreen"), lastEvent("StudentHomeScreen").contains("UserType=Dependent,")
                || lastEvent("StudentHomeScreen").endsWith("UserType=Dependent}]"));
    }
}
