/*
 * Drives the app's home screen in Robolectric against a local stub server. Each test signs a
 * student in or up through the stub's HTTP API, stores the account in AccountPreference the way
 * the sign-in screen would, then starts Main2Activity through AppHost and checks what it shows.
 * api, keep, signIn, signUp and dependentOf create accounts. home, drain, tour, tabs, drawer,
 * tapDrawer and find read or drive the screen, while stubStudent and StubServer.call seed or read
 * the stub's own state. A test must store an account before calling home, and the socket is closed
 * around each test so live events stay with the student they were sent to.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fenravo.common.view.InAppMessageActivity;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.BadgeDrawable;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.RatingDialogFragment;
import com.fenravo.fenravo.view.dependents.DependentsListFragment;
import com.fenravo.fenravo.view.donate.MyDonationFragment;
import com.fenravo.fenravo.view.home.HomeFragment;
import com.fenravo.fenravo.view.home.SessionsFragment;
import com.fenravo.fenravo.view.home.TeachersFragment;
import com.fenravo.fenravo.view.survey.SurveyActivity;
import com.fenravo.fenravo.view.paymentPackages.PaymentPackagesActivity;
import com.fenravo.fenravo.view.teacherProfile.VideoActivity;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The main screen: the home tab, the tabs and drawer, the server's prompts and the live events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * Application context used to build intents, read colours and strings, and set the language;
     * activities started from it are recorded on the application's shadow, not an activity's.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Starts the stub once for the class; api calls StubServer.start() again and appends its path
     * to the returned base address.
     */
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
     * English is set before each test so the exact tab, drawer and dialog titles asserted below
     * match.
     */
    @Before
    public void english() {
        Perference.setLang(ctx, "en");
        // a fresh process has no socket yet
        SocketClientListener.closeSocket();
    }

    /** Calls the stub's API as the signed-in student given by token (or none). */
    static String api(String method, String path, String json, String token) throws Exception {
        // The path is appended straight to the base address, so paths here have no leading slash,
        // e.g. "student-sign-in".
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
        c.setRequestMethod(method);
        // Every request sends the same key, app name and English language headers; a non-null
        // token adds a Bearer Authorization header.
        c.setRequestProperty("x-api-key", "YOUR_API_KEY");
        c.setRequestProperty("AppName", "wl_7");
        c.setRequestProperty("Accept-Language", "en");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        // Only a non-null json gives the request a body; callers pass null for a GET or a
        // body-less call.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream, so a failing call returns the
        // server's reply as text instead of throwing; callers check statusCode themselves, as keep
        // and dependentOf do.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Keeps the account as LoginActivity does after a sign-in answer. */
    static ResponseModel keep(String answer) {
        // The raw answer is the assertion message, so a refused sign-in shows the server's reply.
        ResponseModel r = new Gson().fromJson(answer, ResponseModel.class);
        assertEquals(answer, 200, r.getStatusCode());
        // The token and the four flags sit at the top level of the answer, not in the student
        // object, so they are copied onto the User before registerData makes it the stored account
        // that later screens read.
        User user = r.getStudent();
        user.setAccessToken(r.getaccessToken());
        user.setDependentManager(r.isDependentManager());
        user.setMailActivated(r.isEmailValidate());
        user.setMobileActivated(r.isPhoneValidate());
        AccountPreference.registerData(user);
        return r;
    }

    /**
     * field selects the login kind, "email" or "username"; every account these tests create uses
     * the password secret123, and no token is sent because nobody is signed in yet.
     */
    static ResponseModel signIn(String field, String login) throws Exception {
        return keep(api("POST", "student-sign-in", "{\"" + field + "\":\"" + login + "\",\"password\":\"secret123\"}", null));
    }

    /** A new student made through sign-up, signed in. */
    static ResponseModel signUp(String name, String email) throws Exception {
        // The UUID's high bits modulo 800000000 fall in -799999999..799999999, Math.abs makes that
        // 0..799999999, and adding 100000000 gives a nine-digit number from 100000000 to
        // 899999999; a remainder of 23 gives +9665100000023.
        String phone = "+9665" + (100000000L + Math.abs(UUID.randomUUID().getMostSignificantBits() % 800000000L));
        return keep(api("POST", "student-sign-up", "{\"fullName\":\"" + name + "\",\"email\":\"" + email + "\",\"phone\":\"" + phone
                + "\",\"password\":\"secret123\",\"gender\":\"male\"}", null));
    }

    static String unique(String who) {
        return who + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
    }

    /**
     * Idles once after starting, but data loaded from the stub may still arrive later, so tests
     * poll with AppHost.waitFor.
     */
    Main2Activity home(Intent intent) {
        Main2Activity a = (Main2Activity) AppHost.start(intent);
        AppHost.idle();
        return a;
    }

    Main2Activity home() {
        return home(new Intent(ctx, Main2Activity.class));
    }

    /**
     * Pops every recorded start until none is left, so the next getNextStartedActivity returns
     * only what a following tap starts.
     */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    /**
     * Checks only the direct children of the window's decor view and returns null when no
     * TapTargetView is there.
     */
    static TapTargetView tour(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Moves without animation and idles so the page gets bound; the pager's first child is the
     * RecyclerView it wraps, and only bound pages have a holder, hence the assertion.
     */
    private static View adPage(ViewPager2 ads, int position) {
        ads.setCurrentItem(position, false);
        AppHost.idle();
        RecyclerView.ViewHolder h = ((RecyclerView) ads.getChildAt(0)).findViewHolderForAdapterPosition(position);
        assertNotNull("ad page " + position, h);
        return h.itemView;
    }

    // ---- 1. home tab

    @Test
    public void homeTabShowsPackagesAdsBuyButtonsAndTheTourOnce() {
        // The checked exception is rethrown as an AssertionError because this test declares no
        // throws clause.
        try {
            signIn("email", "huda6@test.example");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Main2Activity a = home();
        ViewPager cards = a.findViewById(R.id.current_packages);
        // Waits until the pager holds exactly one card and that card's minutes view exists before
        // reading its texts.
        AppHost.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1 && cards.findViewById(R.id.tv_minutes) != null);
        assertEquals("90:00", ((TextView) cards.findViewById(R.id.tv_minutes)).getText().toString());
        String left = ((TextView) cards.findViewById(R.id.tv_minutes_remaining)).getText().toString();
        // Accepts 364, 365 or 366 days left, so a one-day difference in how the remaining days are
        // counted does not fail the test.
        assertTrue(left, left.matches("36[4-6] days left"));
        assertEquals(View.GONE, a.findViewById(R.id.rl_no_subscribed_packages).getVisibility());

        // the first visit plays the tour
        assertNotNull(tour(a));

        ViewPager2 ads = a.findViewById(R.id.ads_vb);
        AppHost.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() == 2);
        // Starts recorded so far are drained, so each tap below reads the intent its own page
        // started.
        drain(a);
        // Page 0 opens a link through ACTION_VIEW and page 1 opens VideoActivity with a VIDEO_URL
        // extra; only the URL endings are checked.
        adPage(ads, 0).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().endsWith("/help/2"));
        adPage(ads, 1).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("VIDEO_URL").endsWith("/static/intro.mp4"));

        // Both buy buttons lead to PaymentPackagesActivity.
        a.findViewById(R.id.btn_buy_new_package).performClick();
        assertEquals(PaymentPackagesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_buy_new_package_2).performClick();
        assertEquals(PaymentPackagesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the next visit has no tour
        Main2Activity again = home();
        // Waiting for the card first means the null tour below reflects a second visit, not a
        // screen that has not finished loading.
        AppHost.waitFor(() -> ((ViewPager) again.findViewById(R.id.current_packages)).getAdapter().getCount() == 1);
        assertNull(tour(again));
    }

    /** A dependent made by a new manager through the API; returns the dependent's user name. */
    static String dependentOf(String managerToken) throws Exception {
        // The user name is "dep" plus 8 random hex characters, so every call makes a new dependent
        // under the manager whose token is passed.
        String name = "dep" + UUID.randomUUID().toString().substring(0, 8);
        String answer = api("POST", "create-dependent", "{\"fullName\":\"Zaid Dep\",\"username\":\"" + name
                + "\",\"password\":\"secret123\",\"gender\":\"male\"}", managerToken);
        assertTrue(answer, answer.contains("\"statusCode\":200"));
        return name;
    }

    @Test
    public void buyButtonsAndEmptyPanelFollowTheKindOfStudent() throws Exception {
        // a student with no package sees the empty panel and both buy buttons
        ResponseModel manager = signUp("Sami Noor", unique("nopkg"));
        // A new sign-up has no package, so after loading both the empty panel and the second buy
        // button show.
        Main2Activity a = home();
        AppHost.waitFor(() -> a.findViewById(R.id.rl_no_subscribed_packages).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.btn_buy_new_package_2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_buy_new_package).getVisibility());

        // a dependent with no minutes is told so, but can buy nothing
        signIn("username", dependentOf(manager.getaccessToken()));
        // Signing in as the dependent replaced the stored account, so this start runs as the
        // dependent: the panel shows while both buy buttons are GONE.
        Main2Activity d = home();
        AppHost.waitFor(() -> d.findViewById(R.id.btn_buy_new_package_2).getVisibility() == View.GONE
                && d.findViewById(R.id.rl_no_subscribed_packages).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.btn_buy_new_package).getVisibility());
    }

    // ---- 2. bottom tabs and drawer

    static List<String> tabs(Activity a) {
        // Reads the titles in menu order, which the tests compare as whole lists.
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.bottom_nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    static Fragment shownTab(Main2Activity a) {
        // The current tab's fragment is the primary navigation fragment of the NavHostFragment's
        // child manager.
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static List<String> drawer(Activity a) {
        ExpandableListView lv = a.findViewById(R.id.navigation_expanded_lv);
        List<String> titles = new ArrayList<>();
        // Each group view is built through the adapter with no view to reuse; only top-level
        // groups are read, not their children.
        for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
            View v = lv.getExpandableListAdapter().getGroupView(i, false, null, lv);
            titles.add(((TextView) v.findViewById(R.id.tv_side_menu_title)).getText().toString());
        }
        return titles;
    }

    /** Taps a drawer entry by its title and returns the screen it asked for. */
    static String tapDrawer(Activity a, String title) {
        ExpandableListView lv = a.findViewById(R.id.navigation_expanded_lv);
        // The title's index in drawer order is the group position; an absent title fails with the
        // title as the message.
        int i = drawer(a).indexOf(title);
        assertTrue(title, i >= 0);
        drain(a);
        // performItemClick needs the flat list position, derived here from the packed position of
        // group i, with i passed as the id.
        lv.performItemClick(lv.getExpandableListAdapter().getGroupView(i, false, null, lv),
                lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
        AppHost.idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null means the tap started no activity, as for entries that show a dialog.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void managerGetsEveryTabAndTheFullDrawer() throws Exception {
        // Signing in again after the dependent exists stores a fresh answer, whose
        // dependent-manager flag keep copies onto the account.
        ResponseModel manager = signUp("Rami Aziz", unique("mgr"));
        dependentOf(manager.getaccessToken());
        signIn("email", manager.getStudent().getEmail());
        Main2Activity a = home();

        assertEquals(Arrays.asList("Home", "Teachers", "Sessions", "Dependents", "Donate"), tabs(a));
        BottomNavigationView nav = a.findViewById(R.id.bottom_nav_view);
        // ids and shown are parallel arrays; home comes last so the loop ends back on the first
        // tab, and each tap must both select the item and show the matching fragment class.
        int[] ids = {R.id.navigation_teachers, R.id.navigation_sessions, R.id.navigation_dependents, R.id.navigation_donate, R.id.navigation_home};
        Class<?>[] shown = {TeachersFragment.class, SessionsFragment.class, DependentsListFragment.class, MyDonationFragment.class, HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            AppHost.idle();
            assertEquals(ids[i], nav.getSelectedItemId());
            assertTrue(shownTab(a).getClass().getName(), shown[i].isInstance(shownTab(a)));
        }

        assertEquals(Arrays.asList("My balance", "Send minutes to a friend", "Invite friends", "Teacher notifications", "My plans",
                "The Holy Quran", "About us", "Contact us", "Change program", "Change language", "Log out"), drawer(a));
        // Pairs each drawer title with the class name of the activity its tap must start.
        String[][] opens = {
                {"My balance", "com.fenravo.fenravo.view.packages.BalanceReportActivity"},
                {"Send minutes to a friend", "com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity"},
                {"Invite friends", "com.fenravo.fenravo.view.invitation.InvitationActivity"},
                {"Teacher notifications", "com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity"},
                {"My plans", "com.fenravo.fenravo.view.plan.StudentPlansActivity"},
                {"The Holy Quran", "io.flutter.embedding.android.FlutterActivity"},
                {"About us", "com.fenravo.fenravo.view.info.AboutUsActivity"},
                {"Contact us", "com.fenravo.fenravo.view.ContactUs.ContactUsActivity"},
                {"Change program", "com.fenravo.fenravo.view.programs.ProgramsActivity"}};
        for (String[] o : opens) assertEquals(o[0], o[1], tapDrawer(a, o[0]));

        // Change language and Log out start no activity; each shows a dialog, read back as the
        // latest dialog.
        assertNull(tapDrawer(a, "Change language"));
        Dialog lang = ShadowDialog.getLatestDialog();
        assertTrue(lang.isShowing());
        assertNotNull(lang.findViewById(R.id.english));
        lang.dismiss();
        assertNull(tapDrawer(a, "Log out"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The log-out confirmation uses the SweetAlert library's title view.
        assertEquals("Are you sure?", ((TextView) confirm.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void dependentGetsThreeTabsAndTheShortDrawer() throws Exception {
        ResponseModel manager = signUp("Lina Aziz", unique("mgr"));
        signIn("username", dependentOf(manager.getaccessToken()));
        Main2Activity a = home();

        // A dependent gets no Dependents or Donate tab, and the drawer loses the balance, transfer
        // and invite entries.
        assertEquals(Arrays.asList("Home", "Teachers", "Sessions"), tabs(a));
        assertEquals(Arrays.asList("My plans", "Teacher notifications", "The Holy Quran", "About us", "Contact us",
                "Change program", "Change language", "Log out"), drawer(a));
        assertEquals("com.fenravo.fenravo.view.plan.StudentPlansActivity", tapDrawer(a, "My plans"));
        // no balance report from the drawer header
        drain(a);
        a.findViewById(R.id.tv_balance).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- 3. device registration and server prompts

    static JsonObject stubStudent(String id) throws Exception {
        // Reads the stub's record of a student, including its registered devices, through the
        // stub's _stub path rather than the app's API.
        return new Gson().fromJson(StubServer.call("GET", "_stub/student?id=" + id, null), JsonObject.class);
    }

    static Intent afterSignUp(Context ctx, ResponseModel r) {
        // as the sign-up screens start home
        Intent intent = new Intent(ctx, Main2Activity.class);
        // Copies the sign-up answer's new-user flag and free minutes as extras named isNew and
        // freeMin.
        intent.putExtra("isNew", r.isNewUser());
        intent.putExtra("freeMin", r.getFreeMinutes());
        return intent;
    }

    @Test
    public void deviceIsRegisteredAndTheServerPromptsShow() throws Exception {
        ResponseModel r = signUp("Tariq Odeh", unique("prompt"));
        String id = r.getStudent().getId();
        // Two notifications give the bell an unread count above zero; the prompt record asks for
        // the rating dialog, a forced update and a survey pointing at the stub's help/survey page.
        StubServer.call("POST", "_stub/notification", "{\"studentId\":\"" + id + "\",\"title\":\"One\"}");
        StubServer.call("POST", "_stub/notification", "{\"studentId\":\"" + id + "\",\"title\":\"Two\"}");
        String survey = StubServer.start() + "help/survey";
        StubServer.call("POST", "_stub/prompts", "{\"studentId\":\"" + id + "\",\"showRateAppMessage\":true,\"forceUpdate\":true,"
                + "\"survey\":{\"title\":\"Your opinion\",\"url\":\"" + survey + "\"}}");

        Main2Activity a = home(afterSignUp(ctx, r));
        // Polls the stub until the app has registered a device; checked exceptions are rethrown as
        // AssertionError so they can leave the lambda.
        AppHost.waitFor(() -> {
            try {
                return stubStudent(id).getAsJsonArray("devices").size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the first device is checked: its platform type, its language and a non-empty
        // notification token.
        JsonObject device = stubStudent(id).getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("Android", device.get("type").getAsString());
        assertEquals("en", device.get("language").getAsString());
        assertFalse(device.get("notificationToken").getAsString().isEmpty());

        // the badge on the bell
        AppHost.waitFor(() -> hasFragment(a, RatingDialogFragment.class));
        // The badge is a BadgeDrawable layer with id ic_badge inside the bell item's LayerDrawable
        // icon.
        LayerDrawable bell = (LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav).getIcon();
        assertTrue(bell.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);

        // rate the app
        RatingDialogFragment rate = (RatingDialogFragment) find(a, RatingDialogFragment.class);
        assertTrue(rate.getDialog().isShowing());
        assertEquals("Rate the app", ((TextView) rate.getDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // the survey
        Intent next;
        Intent surveyIntent = null;
        // Walks every recorded start and keeps the last SurveyActivity one, because other starts
        // may be queued around it.
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SurveyActivity.class.getName())) surveyIntent = next;
        }
        assertNotNull(surveyIntent);
        // The survey intent is started on its own to check its toolbar title and that the WebView
        // loaded exactly the URL seeded above.
        Activity s = AppHost.start(surveyIntent);
        assertEquals("Your opinion", ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(survey, shadowOf((WebView) s.findViewById(R.id.webView)).getLastLoadedUrl());

        // force update: cannot be dismissed, and leads to the store
        AlertDialog update = null;
        // Several dialogs are open at once, so the update dialog is picked by its title among all
        // shown dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(androidx.appcompat.R.id.alertTitle) != null
                    && "Update required".equals(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString())) update = (AlertDialog) d;
        }
        assertNotNull(update);
        assertFalse(shadowOf(update).isCancelable());
        // The positive button starts the store link while the dialog stays showing, so the student
        // cannot get past it.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.fenravo.elsafa", store.getDataString());
        assertTrue(update.isShowing());

        // a new student with no free minutes gets no gift
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(d.findViewById(R.id.btn_continue));
    }

    /**
     * True when find returns a fragment of that class.
     */
    static boolean hasFragment(Main2Activity a, Class<?> cls) {
        return find(a, cls) != null;
    }

    static Fragment find(Main2Activity a, Class<?> cls) {
        // Only the activity's top-level fragments are searched, not child managers; the first
        // instance of cls wins, otherwise null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    @Test
    public void unreadCountZeroShowsNoBadge() throws Exception {
        ResponseModel r = signUp("Nour Saad", unique("nobadge"));
        Main2Activity a = home();
        AppHost.waitFor(() -> {
            try {
                // A device in the stub's record is the sign that the screen has had the server's
                // answers before the bell is read.
                return stubStudent(r.getStudent().getId()).getAsJsonArray("devices").size() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // One more idle lets queued work run before the bell is read.
        AppHost.idle();
        LayerDrawable bell = (LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fav).getIcon();
        // No notifications were seeded, so the bell has no badge layer and no rating dialog is
        // added.
        assertFalse(bell.findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        assertNull(find(a, RatingDialogFragment.class));
    }

    @Test
    public void newStudentWithFreeMinutesGetsTheGiftThenTheTour() throws Exception {
        // isNewUser is asserted first, so a failure here points at the account's answer rather
        // than the screen.
        ResponseModel r = signUp("Gift Student", "gift6@test.example");
        assertTrue(r.isNewUser());
        Main2Activity a = home(afterSignUp(ctx, r));
        Dialog gift = null;
        // The gift dialog is recognised by its continue button; the last one showing wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btn_continue) != null) gift = d;
        assertNotNull(gift);
        assertTrue(((TextView) gift.findViewById(R.id.text)).getText().toString().endsWith("Your gift balance is 45 minutes"));
        assertFalse(shadowOf(gift).isCancelable());
        // The tour waits behind the gift: absent while the gift shows, present once continue is
        // tapped.
        assertNull(tour(a));

        gift.findViewById(R.id.btn_continue).performClick();
        AppHost.idle();
        assertFalse(gift.isShowing());
        assertNotNull(tour(a));
    }

    // ---- 6. live events

    static RecyclerView.ViewHolder teacherRow(RecyclerView rv, String name) {
        // Only rows currently attached as children are searched, so a row scrolled out of view
        // counts as absent.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView tv = row.findViewById(R.id.tv_teacher_name);
            if (tv != null && name.equals(tv.getText().toString())) return rv.getChildViewHolder(row);
        }
        return null;
    }

    int callColour(RecyclerView rv, String name) {
        RecyclerView.ViewHolder h = teacherRow(rv, name);
        // Returns the default colour of the call button's background tint, or 0 when the row is
        // missing, so a wait on a colour keeps polling.
        return h == null ? 0 : ViewCompat.getBackgroundTintList(h.itemView.findViewById(R.id.voice_fab)).getDefaultColor();
    }

    @Test
    public void liveEventsChangeTheTeachersListAndShowMessages() throws Exception {
        ResponseModel r = signUp("Live Student", unique("live"));
        String id = r.getStudent().getId();
        Main2Activity a = home();
        // The teachers tab holds rv_teachers, which the live events below change.
        a.findViewById(R.id.navigation_teachers).performClick();
        AppHost.idle();
        RecyclerView rv = a.findViewById(R.id.rv_teachers);
        AppHost.waitFor(() -> teacherRow(rv, "Omar Hadi") != null);
        int offline = ctx.getColor(R.color.colorOffline);

        try {
            // the teacher comes online: the dot and call buttons turn to the online colour once the socket has announced the student
            int online = ctx.getColor(R.color.colorPrimary);
            // The status is posted again on every poll, so one post lands after the socket has
            // announced the student even if earlier ones came too soon.
            AppHost.waitFor(() -> {
                try {
                    StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t3\",\"status\":\"online\"}");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                AppHost.idle();
                return callColour(rv, "Omar Hadi") == online;
            });
            StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t3\",\"status\":\"busy\"}");
            // Busy and then offline are each awaited by the call button's colour.
            AppHost.waitFor(() -> callColour(rv, "Omar Hadi") == ctx.getColor(R.color.colorBusy));
            StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t3\",\"status\":\"offline\"}");
            AppHost.waitFor(() -> callColour(rv, "Omar Hadi") == offline);
        } finally {
            // The teacher is returned to offline even when an assertion above fails, so later
            // tests find the teacher offline.
            StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t3\",\"status\":\"offline\"}");
        }

        // a teacher who blocks the student leaves the list
        StubServer.call("POST", "_stub/block-student", "{\"teacherId\":\"t4\",\"studentId\":\"" + id + "\"}");
        // Blocking removes only the blocking teacher's row; the other teacher stays listed.
        AppHost.waitFor(() -> teacherRow(rv, "Maryam Zaid") == null);
        assertNotNull(teacherRow(rv, "Omar Hadi"));

        // an in-app message opens its screen
        StubServer.call("POST", "_stub/in-app-message", "{\"studentId\":\"" + id + "\",\"title\":\"Ramadan classes\",\"content\":\"New evening sessions\"}");
        // A one-element array lets the lambda keep the intent it found; the start is read from the
        // application's shadow, where starts made from the application context are recorded.
        Intent[] msg = new Intent[1];
        AppHost.waitFor(() -> (msg[0] = shadowOf((android.app.Application) ctx).getNextStartedActivity()) != null
                && InAppMessageActivity.class.getName().equals(msg[0].getComponent().getClassName()));
        Activity m = AppHost.start(msg[0]);
        assertEquals("Ramadan classes", ((TextView) m.findViewById(R.id.in_app_title_tv)).getText().toString());
        assertEquals("New evening sessions", ((TextView) m.findViewById(R.id.in_app_content_tv)).getText().toString());
    }
}
