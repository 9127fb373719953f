/*
 * Drives the account flows end to end under Robolectric against a local stub server. Each test
 * starts from the package's launch intent through AppHost and follows each screen that finishes in
 * favour of another until one stays. Helpers either set state directly or read the server's side,
 * so a test can check both what a screen shows and what the server kept. english writes the
 * language flags, signedIn stores an account from a real sign-in reply, and lastCode and codeCount
 * read the server's _stub endpoints. Screens are driven by typing into fields and tapping views,
 * drawer rows and dialog buttons, then idling the main looper so posted work runs before
 * asserting.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.settings.ChooseLanguageActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The account jobs through their screens: the language on a first run, sign-in rules, the drawer's
 * language change and log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthJobsTest {

    /**
     * Started once for the class; start is also called later to get the base address that request
     * paths are appended to.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static Context app() {
        return ApplicationProvider.getApplicationContext();
    }

    static Activity launch() {
        // settle follows each screen that finishes in favour of another. The result is the first
        // one that stays: the language picker on a first run, otherwise the sign-in screen or
        // home.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage("com.fenravo.fenravo");
        return AppHost.settle(AppHost.start(launcher));
    }

    /** A language was chosen before, in English. */
    static void english() {
        // Booting first makes the once-per-context reset of the preference caches happen before
        // these writes rather than inside the next launch, after them.
        AppHost.boot();
        // Marks the language as already chosen, so launch does not stop at the picker that the
        // first-run test starts on.
        SharedPrefUtil.getSharedPref(app()).write("isSelectLang", true);
        Perference.setLang(app(), "en");
    }

    static JsonObject api(String method, String path, String json) throws Exception {
        return JsonParser.parseString(StubServer.call(method, path, json)).getAsJsonObject();
    }

    /** The last code the stub server sent to a phone number or e-mail, as its owner would read it. */
    static String lastCode(String target) throws Exception {
        // A target containing @ is looked up as an e-mail, anything else as a phone. URL encoding
        // keeps a phone such as +15550100 intact as %2B15550100, so the plus is not read as a
        // space.
        String key = target.contains("@") ? "email" : "phone";
        var codes = api("GET", "_stub/codes?" + key + "=" + URLEncoder.encode(target, StandardCharsets.UTF_8), null)
                .getAsJsonArray("codes");
        // Takes the last entry of the array as the most recent code; with no codes sent the index
        // is -1 and get throws.
        return codes.get(codes.size() - 1).getAsString();
    }

    /**
     * Same query as lastCode, but it counts the codes and wraps checked failures in
     * AssertionError, so callers need no throws clause and it fits a BooleanSupplier.
     */
    static int codeCount(String target) {
        String key = target.contains("@") ? "email" : "phone";
        try {
            return api("GET", "_stub/codes?" + key + "=" + URLEncoder.encode(target, StandardCharsets.UTF_8), null)
                    .getAsJsonArray("codes").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A student made on the server through sign-up, its phone and e-mail not verified yet. */
    static void signUp(String name, String phone, String email, String password) throws Exception {
        // The JSON is built by concatenation, so the values must not contain quotes or
        // backslashes.
        JsonObject r = api("POST", "student-sign-up", "{\"fullName\":\"" + name + "\",\"phone\":\"" + phone
                + "\",\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"gender\":\"male\"}");
        // Fails here on any status other than 200, rather than later on a screen.
        assertEquals(200, r.get("statusCode").getAsInt());
    }

    /** Signed in without the screens: the account stored the way the sign-in screen stores it. */
    static User signedIn(String email, String password) throws Exception {
        // Signs in straight against the server, then copies the reply's token onto the student and
        // marks e-mail and phone as activated, so the stored account matches one that has passed
        // verification.
        ResponseModel r = new Gson().fromJson(StubServer.call("POST", "student-sign-in",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"), ResponseModel.class);
        User user = r.getStudent();
        user.setAccessToken(r.getaccessToken());
        user.setMailActivated(true);
        user.setMobileActivated(true);
        // The app reads this stored account on launch; home() relies on it to land on
        // Main2Activity.
        AccountPreference.registerData(user);
        return user;
    }

    static Activity home() {
        Activity a = launch();
        // Fails if launch settled elsewhere, for example on sign-in because no account was stored.
        assertTrue(a instanceof Main2Activity);
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int tilId) {
        CharSequence e = ((TextInputLayout) a.findViewById(tilId)).getError();
        // Null when the layout shows no error, so a test can assertNull once a field is filled.
        return e == null ? null : e.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the item of the side menu that shows this label. */
    static void drawerItem(Activity home, String label) {
        ExpandableListView list = home.findViewById(R.id.navigation_expanded_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Builds a fresh row for each group instead of reading on-screen children, so an item
            // is found even when scrolled out of view. The label is compared in the current
            // language, which is why the Arabic test passes the Arabic label.
            View row = adapter.getGroupView(i, false, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.tv_side_menu_title)).getText().toString())) {
                // Goes through the list's item-click listener with the group position and id, as a
                // tap would; idle then runs what the listener posted.
                list.performItemClick(row, i, adapter.getGroupId(i));
                AppHost.idle();
                return;
            }
        }
        // Reached when no group has the label, for example when the drawer shows another language
        // than the label given.
        throw new AssertionError("no side menu item " + label);
    }

    /** Answers the confirmation dialog on top with its confirm button. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The title is checked before pressing, so a different dialog on top fails here instead of
        // being confirmed.
        assertEquals("Are you sure?", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
        d.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
    }

    @Test
    public void firstRunLanguageIsKeptForTheNextStart() {
        // With no stored language choice, launch stops at the picker.
        Activity picker = launch();
        assertTrue(picker instanceof ChooseLanguageActivity);
        picker.findViewById(R.id.btn_arabic).performClick();
        Activity login = AppHost.settle(AppHost.next(picker));
        assertTrue(login instanceof LoginActivity);
        assertEquals("تسجيل الدخول", text(login, R.id.btn_login));

        // the next start skips the picker and keeps Arabic; the sign-in screen's toggle moves to English
        login = launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals("تسجيل الدخول", text(login, R.id.btn_login));
        assertEquals("الإنجليزية", text(login, R.id.language_tv));
        login.findViewById(R.id.language_tv).performClick();
        // The toggle finishes the sign-in screen and starts a new one, so the new language is read
        // by a freshly created activity.
        assertTrue(login.isFinishing());
        login = AppHost.next(login);
        assertEquals("Log in", text(login, R.id.btn_login));

        login = launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals("Log in", text(login, R.id.btn_login));

        // a second change in the same process shows too
        login.findViewById(R.id.language_tv).performClick();
        assertEquals("تسجيل الدخول", text(AppHost.next(login), R.id.btn_login));
    }

    @Test
    public void signInWithAnEmptyFieldShowsItsMessageAndSendsNothing() {
        english();
        Activity login = launch();
        login.findViewById(R.id.btn_login).performClick();
        AppHost.idle();
        // Both messages show after one press, so validation covers every field rather than
        // stopping at the first empty one.
        assertEquals("Enter your e-mail or user name", error(login, R.id.email_til));
        assertEquals("Enter your password", error(login, R.id.password_til));

        type(login, R.id.et_email, "amina");
        login.findViewById(R.id.btn_login).performClick();
        AppHost.idle();
        // Filling the name clears its error on the next press, while the password error stays.
        assertNull(error(login, R.id.email_til));
        assertEquals("Enter your password", error(login, R.id.password_til));
        // No toast, no finish and no started activity together show that nothing was sent and
        // nothing navigated.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithUserNameLandsOnHome() {
        english();
        Activity login = launch();
        type(login, R.id.et_email, "amina");
        type(login, R.id.et_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // The reply comes from the stub server over the network, so the looper is run until the
        // screen finishes rather than idled once.
        AppHost.waitFor(login::isFinishing);
        Activity home = AppHost.next(login);
        assertTrue(home instanceof Main2Activity);
        assertEquals("Welcome Amina Saleh", text(home, R.id.tv_name));
    }

    @Test
    public void drawerLanguageChangeRestartsInTheOtherLanguage() throws Exception {
        english();
        // Skips the sign-in screens: the stored account makes launch land on home.
        signedIn("amina@test.example", "secret123");
        Activity home = home();
        assertEquals("Welcome Amina Saleh", text(home, R.id.tv_name));

        drawerItem(home, "Change language");
        Dialog choice = ShadowDialog.getLatestDialog();
        // Choosing Arabic opens the confirmation dialog that confirm() answers.
        choice.findViewById(R.id.arabic).performClick();
        AppHost.idle();
        confirm();
        assertTrue(home.isFinishing());
        // The change finishes home, and settle follows the restart to the screen that stays, which
        // must be home again.
        Activity again = AppHost.settle(AppHost.next(home));
        assertTrue(again instanceof Main2Activity);
        assertEquals("ar", Perference.getLang(app()));
        // getString on the new activity uses its resources, so this checks that the restarted
        // screen loaded the Arabic strings.
        assertEquals(again.getString(R.string.logout), "تسجيل الخروج");
        // The drawer list may not exist right after the restart, so wait for it before looking for
        // the Arabic label.
        AppHost.waitFor(() -> again.findViewById(R.id.navigation_expanded_lv) != null);
        drawerItem(again, "تغيير اللغة");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.arabic) != null);
    }

    @Test
    public void drawerLogOutEndsTheSessionAndShowsSignIn() throws Exception {
        english();
        User user = signedIn("amina@test.example", "secret123");
        Activity home = home();
        // Waits until the shared socket client exists and reports connected. The instance is kept
        // in a local variable, so the check after log out is on this socket whatever the static
        // field holds then.
        AppHost.waitFor(() -> SocketClientListener.socketClient != null && SocketClientListener.socketClient.isConnected);
        SocketClientListener socket = SocketClientListener.socketClient;

        drawerItem(home, "Log out");
        confirm();
        // Log out goes to the server before navigating, so wait for a started activity; peek
        // leaves it queued for next().
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity next = AppHost.settle(AppHost.next(home));
        assertTrue(next instanceof LoginActivity);
        assertEquals("Log in", text(next, R.id.btn_login));
        assertFalse(socket.socket.connected());
        // The user, the saved account list and the token are all cleared; the token reads back as
        // an empty string, not null.
        assertNull(AccountPreference.getUser());
        assertTrue(AccountPreference.getSavedAccounts().isEmpty());
        assertEquals("", AccountPreference.getAccessToken());
        // the server no longer takes the old token
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.start() + "get-student-profile").openConnection();
        c.setRequestProperty("x-api-key", "YOUR_API_KEY");
        c.setRequestProperty("AppName", "wl_7");
        c.setRequestProperty("Authorization", "Bearer " + user.getAccessToken());
        assertEquals(401, c.getResponseCode());
    }
}
