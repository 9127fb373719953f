/*
 * Drives the app under Robolectric against the in-process StubServer to check calls to a teacher,
 * from the teachers list or a random-teacher link. Each test signs a seeded student in with signIn
 * and sets teacher presence with teacherStatus, then starts a call through clickCallInList,
 * answeredCall or answeredCallScreen. The far side is steered by posting to the stub's underscore
 * routes and by feeding the OpenTok Session fake streams and signals. The per-test setup resets
 * language, permissions, the static call status, the network and the Realm store, so no test
 * inherits another's state. Balances are read back from the stub with remainingMinutes to check
 * what a call charged.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.common.utils.CallStatus;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.SplashActivity;
import com.fenravo.fenravo.view.plan.while_call.StudentPlansDialogFragment;
import com.fenravo.fenravo.view.teachers.TeacherEvaluationActivity;
import com.fenravo.fenravo.view.tokbox.CallMoreOptionFragment;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.flutter.embedding.android.FlutterActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import io.realm.Realm;

import java.time.Duration;

/**
 * Calling a teacher: from the teachers list through can-make-call to the OpenTok call screen, ringing,
 * the teacher answering, the running call and hanging up; and the refusals that start no call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTeacherTest {

    /**
     * Runs once before any test in the class; api calls StubServer.start() again later and uses
     * its result as the URL prefix for every request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Runs before each test. The asserted strings are English, so the language is set first, and
     * the permissions a call needs are granted up front.
     */
    @Before
    public void english() {
        Application app = ApplicationProvider.getApplicationContext();
        Perference.setLang(app, "en");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // CallStatus.userCallStatus is static and outlives a test, so a call left running by one
        // test would otherwise still be the status in the next.
        CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
        // Tests that need mobile data switch the network after this call; any other test starts on
        // Wi-Fi.
        wifi();
        Realm realm = Realm.getDefaultInstance();
        // Realm allows deleteAll only inside a write transaction, hence the begin and commit
        // around it.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** The device is on Wi-Fi (Robolectric starts on mobile data, where the app first warns about the connection). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected and available Wi-Fi network with subtype 0 as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Signs the seeded student in through the API and stores the account as the sign-in screen does. */
    static String signIn(String email) throws Exception {
        // The body is built by string concatenation, so the email must not contain quotes; every
        // seeded student shares this password.
        String json = StubServer.call("POST", "student-sign-in",
                "{\"email\":\"" + email + "\",\"password\":\"secret123\",\"lang\":\"en\"}");
        ResponseModel response = new Gson().fromJson(json, ResponseModel.class);
        // The access token comes on the response, not on the student, so it is copied onto the
        // user before the account is stored.
        User user = response.getStudent();
        user.setAccessToken(response.getaccessToken());
        user.setMailActivated(true);
        user.setMobileActivated(true);
        // AccountPreference now holds the token that api sends as its bearer header, so signIn
        // must run before any api call.
        AccountPreference.registerData(user);
        // as the sign-in screen does, so that the next home screen announces this student on the socket
        SocketClientListener.closeSocket();
        return user.getId();
    }

    /**
     * Wraps checked failures in IllegalStateException, so callers, including the lambdas passed to
     * AppHost.waitFor, can use it without a throws clause.
     */
    static double remainingMinutes(String email) {
        try {
            JsonObject s = JsonParser.parseString(StubServer.call("GET", "_stub/student?email=" + email, null)).getAsJsonObject();
            return s.get("remainingMinutes").getAsDouble();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets a teacher's presence in the stub; the tests here use "online", "busy" and "offline".
     */
    static void teacherStatus(String teacherId, String status) throws Exception {
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"" + teacherId + "\",\"status\":\"" + status + "\"}");
    }

    /** Opens the teachers tab and clicks the voice or video button on the teacher's row. */
    static Main2Activity clickCallInList(String teacherName, int buttonId) {
        // The home screen is started fresh on each call, then switched to the teachers tab through
        // the bottom navigation.
        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.navigation_teachers);
        // The list fills in after its data arrives, so the click waits until the teacher's row
        // exists instead of looking for it once.
        AppHost.waitFor(() -> row(home, teacherName) != null);
        row(home, teacherName).findViewById(buttonId).performClick();
        return home;
    }

    /**
     * Returns null both before the list view exists and when no row shows the name, so it doubles
     * as the condition that clickCallInList waits on.
     */
    static View row(Activity a, String teacherName) {
        RecyclerView list = a.findViewById(R.id.rv_teachers);
        if (list == null) return null;
        // lay every row out, as a tall enough screen would
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // With the 20000-pixel height the RecyclerView binds rows far beyond the 640dp screen;
        // with the list's own height, a teacher further down would have no child view to find.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 20000);
        // Matches the exact name text and returns the first matching row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView name = v.findViewById(R.id.tv_teacher_name);
            if (name != null && teacherName.equals(name.getText().toString())) return v;
        }
        return null;
    }

    /** Calls the API as the signed-in student. */
    static String api(String method, String path, String json) throws Exception {
        // Each request goes to the stub address returned by StubServer.start(), with the fixed key
        // and app-name headers.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.start() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-api-key", "YOUR_API_KEY");
        c.setRequestProperty("AppName", "wl_7");
        // Reads the token stored by signIn, so the request acts as the student who signed in last.
        c.setRequestProperty("Authorization", "Bearer " + AccountPreference.getAccessToken());
        // A null body leaves the connection without output, which GET requests rely on.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException from getInputStream for error status codes, so a
        // refused API call fails the test instead of returning a body.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A call the student made earlier with the teacher, answered and hung up after the given seconds. */
    static void pastCall(String teacherId, long seconds) throws Exception {
        teacherStatus(teacherId, "online");
        JsonObject created = JsonParser.parseString(api("POST", "create-call-log",
                "{\"teacherId\":\"" + teacherId + "\",\"callType\":\"Voice\"}")).getAsJsonObject();
        String callId = created.getAsJsonObject("call").get("cid").getAsString();
        StubServer.call("POST", "_stub/call-accept", "{\"callId\":\"" + callId + "\"}");
        Thread.sleep(seconds * 1000);
        api("POST", "update-call-log", "{\"callId\":\"" + callId + "\",\"status\":\"HUNG_UP\"}");
    }

    static String text(Activity a, int id) {
        // Throws if the id is missing or is not a TextView, which turns a wrong layout into a test
        // failure.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceCallRingsIsAnsweredRunsAndHangsUpTakingTheMinutes() throws Exception {
        signIn("calls@test.example");
        // The teacher must be online before the list click, or the app refuses the call as the
        // busy and offline tests show.
        teacherStatus("t5", "online");
        double before = remainingMinutes("calls@test.example");

        Main2Activity home = clickCallInList("Yusuf Karim", R.id.voice_fab);
        // Clicking only asks the home screen to start the call screen; Robolectric records the
        // intent, and AppHost.next launches it.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        assertEquals("Yusuf Karim", text(call, R.id.remoteUser));
        // "Calling…" is the ringing state, reached after the call is set up with the stub.
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));

        // The stub marks the call as answered by teacher t5, and the delivered stream then brings
        // the call screen into its running state.
        StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t5\"}");
        // Voice tests deliver the stream with its first flag false, and the video test passes
        // true.
        Session.deliverStream(new Stream(false, Stream.StreamVideoType.StreamVideoTypeCamera));
        AppHost.waitFor(() -> call.findViewById(R.id.oncall).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.calling).getVisibility());
        // Waiting until the timer reads two seconds guarantees the call ran before the hang-up
        // that ends it.
        AppHost.waitFor(() -> "00:00:02".equals(text(call, R.id.tv_duration)));

        call.findViewById(R.id.iv_mute).performClick();
        call.findViewById(R.id.iv_decline).performClick();
        AppHost.idle();
        assertEquals("Call ended", text(call, R.id.tv_calling));
        // Hanging up sends the teacher a signal whose type and data are both "Hangup".
        assertTrue(Session.getSentSignals().contains("Hangup:Hangup"));
        // The charge lands asynchronously, so the test first waits for any drop and then checks
        // the exact amount: with 60 minutes before, 59 are expected after this call of about two
        // seconds.
        AppHost.waitFor(() -> remainingMinutes("calls@test.example") < before);
        assertEquals(before - 1, remainingMinutes("calls@test.example"), 0.001);
        AppHost.waitFor(call::isFinishing);
        // After the call the screen finishes and starts another activity; the test only checks
        // that one was started.
        assertNotNull(AppHost.next(call));
    }

    @Test
    public void duringTheCallTheTeacherWarnsIsInterruptedTheQuranOpensAndTheTeacherEndsIt() throws Exception {
        signIn("calls-during@test.example");
        TokBoxCallScreenActvity call = answeredCall();

        // A warnStudent signal carrying "succeed" shows the success banner while the call stays
        // up.
        Session.deliverSignal("warnStudent", "succeed");
        AppHost.idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.success_relative).getVisibility());

        Session.deliverSignal("CallInterrupted-Teacher", "CallInterrupted-Teacher");
        AppHost.idle();
        // The teacher's interruption signal raises a SweetAlertDialog, which is dismissed before
        // the options sheet is opened.
        SweetAlertDialog interrupted = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The teacher's connection was interrupted, please wait until it is back",
                ((TextView) interrupted.findViewById(R.id.title_text)).getText().toString());
        interrupted.findViewById(R.id.confirm_button).performClick();

        call.findViewById(R.id.callInfo).performClick();
        AppHost.idle();
        // The options sheet is a fragment on the call screen, found by type among the support
        // fragments.
        CallMoreOptionFragment sheet = (CallMoreOptionFragment) call.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallMoreOptionFragment).findFirst().get();
        RecyclerView options = sheet.getView().findViewById(R.id.callOptionsRv);
        AppHost.idle();
        // Row 0 is the Quran option and row 1 the plans option, as the plan test relies on.
        assertEquals("The Holy Quran", ((TextView) options.getChildAt(0).findViewById(R.id.optionName)).getText().toString());
        options.getChildAt(0).performClick();
        assertEquals(FlutterActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // The Quran screen receives the app language over a MethodChannel; "en" is the language
        // set before each test.
        assertTrue(ShadowLog.getLogsForTag("MethodChannel").stream().anyMatch(l -> l.msg.equals("quran.updateAppLanguage(en)")));

        StubServer.call("POST", "_stub/call-end", "{\"teacherId\":\"t5\"}");
        // Even when the teacher ends the call, the student sees this apology dialog, and the
        // status text reads "Call ended".
        AppHost.waitFor(() -> dialogTitled("Sorry, the teacher could not answer the call. Please try again later") != null);
        assertEquals("Call ended", text(call, R.id.tv_calling));
    }

    @Test
    public void duringTheCallThePlanOptionSavesTheTickedPathToTheCallAndRefusesNone() throws Exception {
        signIn("calls-plan@test.example");
        // Creates one plan with a single memorize path over surah 114 before the call starts.
        api("POST", "create-plan", "{\"title\":\"Short surahs\",\"paths\":[{\"type\":\"memorize\",\"isUsingSurah\":true,\"surahArray\":[114]}]}");
        // The path id is read back from get-plans so it can be compared with what the call
        // records.
        String pathId = JsonParser.parseString(api("POST", "get-plans", "{}")).getAsJsonObject().getAsJsonArray("plans")
                .get(0).getAsJsonObject().getAsJsonArray("paths").get(0).getAsJsonObject().get("id").getAsString();
        TokBoxCallScreenActvity call = answeredCall();

        call.findViewById(R.id.callInfo).performClick();
        AppHost.idle();
        RecyclerView options = shown(call, CallMoreOptionFragment.class).getView().findViewById(R.id.callOptionsRv);
        AppHost.idle();
        // The option at index 1 opens the plans dialog, and picking it closes the options sheet
        // first.
        assertEquals("My plans", ((TextView) options.getChildAt(1).findViewById(R.id.optionName)).getText().toString());
        options.getChildAt(1).performClick();
        AppHost.idle();
        assertNull(shown(call, CallMoreOptionFragment.class));
        StudentPlansDialogFragment plans = shown(call, StudentPlansDialogFragment.class);
        RecyclerView rows = plans.getView().findViewById(R.id.session_plans_rv);
        // Row 0 holds the plan title and row 1 its path, so at least two rows must be bound before
        // the test reads them.
        AppHost.waitFor(() -> rows.getChildCount() >= 2);
        assertEquals("Short surahs", ((TextView) rows.getChildAt(0).findViewById(R.id.plan_title_tv)).getText().toString());

        // Submitting with no path ticked shows a toast and leaves the dialog open.
        plans.getView().findViewById(R.id.btn_submit_session_plans).performClick();
        assertEquals("Choose the plan path", ShadowToast.getTextOfLatestToast());
        CheckBox path = rows.getChildAt(1).findViewById(R.id.cb_plan_path);
        assertEquals("Memorization and review", path.getText().toString());
        path.performClick();
        plans.getView().findViewById(R.id.btn_submit_session_plans).performClick();
        // After a ticked submit, the dialog closes once the choice is saved.
        AppHost.waitFor(() -> shown(call, StudentPlansDialogFragment.class) == null);

        // Ending the call through the stub returns the path ids recorded for it; exactly the one
        // ticked id is expected, as a JSON array.
        JsonObject ended = JsonParser.parseString(StubServer.call("POST", "_stub/call-end", "{\"teacherId\":\"t5\"}")).getAsJsonObject();
        assertEquals("[\"" + pathId + "\"]", ended.get("pathIds").toString());
    }

    /** The fragment of this class the call screen holds, or null. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
        // Looks only at the activity's own support fragments, not at child fragments, and returns
        // the first of the class.
        return a.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().orElse(null);
    }

    @Test
    public void onMobileDataTheCallIsConfirmedFirstAndTheWarningCloses() throws Exception {
        signIn("calls-mobile@test.example");
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the Wi-Fi set before the test with a connected mobile network, which makes the
        // list click warn before calling.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        teacherStatus("t5", "online");
        Main2Activity home = clickCallInList("Yusuf Karim", R.id.voice_fab);
        // The warning is read right after the click with no wait, so it appears on the click
        // itself.
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.internetConnectionError), ((TextView) warning.findViewById(R.id.title_text)).getText().toString());
        warning.findViewById(R.id.confirm_button).performClick();
        // The dialog is checked as closed only after a second of main-looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(warning.isShowing());
        // The call screen opens only after the warning is confirmed.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));
        // The ringing call is declined so it does not run on.
        call.findViewById(R.id.iv_decline).performClick();
        AppHost.idle();
    }

    @Test
    public void aCallScreenThatTheSystemClosesLetsGoOfTheCall() throws Exception {
        signIn("calls-closed@test.example");
        // The screen's controller is kept so the test can end its lifecycle as the system would,
        // not by a hang-up.
        ActivityController<TokBoxCallScreenActvity> screen = answeredCallScreen();
        screen.pause().stop().destroy();
        AppHost.idle();
        // a ringing phone no longer signals the teacher through the call
        int sent = Session.getSentSignals().size();
        TelephonyManager phone = (TelephonyManager) ApplicationProvider.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.idle();
        assertEquals(sent, Session.getSentSignals().size());
        // Ends the call on the stub's side too, since the screen never hung up.
        StubServer.call("POST", "_stub/call-end", "{\"teacherId\":\"t5\"}");
    }

    @Test
    public void aTeacherWhoDoesNotAnswerWithinTheRingingTimeEndsTheCallWithAnApology() throws Exception {
        signIn("calls-ring@test.example");
        // Teacher t2 is online but never answers in this test.
        teacherStatus("t2", "online");
        double before = remainingMinutes("calls-ring@test.example");

        Main2Activity home = clickCallInList("Fatima Noor", R.id.voice_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));

        // Thirty-one seconds of main-looper time pass with no answer, which must bring the apology
        // and end the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(dialogTitled("Sorry, the teacher could not answer the call. Please try again later"));
        assertEquals("Call ended", text(call, R.id.tv_calling));
        // An unanswered call leaves the balance exactly as before.
        assertEquals(before, remainingMinutes("calls-ring@test.example"), 0.001);
    }

    @Test
    public void theCallWarnsAndEndsItselfWhenTheMinutesRunOut() throws Exception {
        signIn("calls-short@test.example");
        teacherStatus("t1", "online");

        Main2Activity home = clickCallInList("Ahmad Salem", R.id.voice_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));
        StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t1\"}");
        Session.deliverStream(new Stream(false, Stream.StreamVideoType.StreamVideoTypeCamera));
        AppHost.waitFor(() -> call.findViewById(R.id.oncall).getVisibility() == View.VISIBLE);

        // After 31 seconds the low-balance warning shows while the call stays on; 30 more, 61 in
        // all, end it and bring the balance to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull(dialogTitled("Your balance is about to run out and the call will end soon"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.oncall).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Call ended", text(call, R.id.tv_calling));
        AppHost.waitFor(() -> remainingMinutes("calls-short@test.example") == 0);
    }

    /** Calls Yusuf Karim by voice and has him answer; answers the running call screen. */
    static TokBoxCallScreenActvity answeredCall() throws Exception {
        // Returns the running activity from the controller that answeredCallScreen builds.
        return answeredCallScreen().get();
    }

    /** The same call, with its screen's controller, to take the screen through its lifecycle. */
    static ActivityController<TokBoxCallScreenActvity> answeredCallScreen() throws Exception {
        teacherStatus("t5", "online");
        Main2Activity home = clickCallInList("Yusuf Karim", R.id.voice_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Builds the call screen from the intent that home recorded, instead of through
        // AppHost.next, so the caller keeps the controller; setup takes the screen through create,
        // start and resume.
        ActivityController<TokBoxCallScreenActvity> screen = Robolectric.buildActivity(TokBoxCallScreenActvity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        TokBoxCallScreenActvity call = screen.get();
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));
        StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t5\"}");
        Session.deliverStream(new Stream(false, Stream.StreamVideoType.StreamVideoTypeCamera));
        // Returns only once the call is on, so callers start from a running call.
        AppHost.waitFor(() -> call.findViewById(R.id.oncall).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void theTeachersInterruptionShowsItsDialogThatReconnectionClosesAndElseTheCallEndsAfterTheDelay() throws Exception {
        signIn("calls-interrupt@test.example");
        TokBoxCallScreenActvity call = answeredCall();
        // The title of the dialog that the stub's interrupt route brings up.
        String interrupted = "The connection was interrupted. The call will end if it does not come back";

        // The interruption gives the call a 30-second delay before it ends on its own.
        StubServer.call("POST", "_stub/call-interrupt", "{\"teacherId\":\"t5\",\"delayDuration\":30}");
        AppHost.waitFor(() -> dialogTitled(interrupted) != null);
        StubServer.call("POST", "_stub/call-reconnect", "{\"teacherId\":\"t5\"}");
        // Each poll first advances the main looper by 50 ms, so the dismissal posted after the
        // reconnect can run.
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return dialogTitled(interrupted) == null;
        });
        // Letting more than the 30-second delay pass without the screen finishing shows that the
        // reconnect cancelled the pending end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(call.isFinishing());

        // The second interruption is left without a reconnect, so after the delay the dialog
        // closes and the screen finishes.
        StubServer.call("POST", "_stub/call-interrupt", "{\"teacherId\":\"t5\",\"delayDuration\":30}");
        AppHost.waitFor(() -> dialogTitled(interrupted) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(dialogTitled(interrupted));
        assertTrue(call.isFinishing());
    }

    @Test
    public void aCallWithTheBalanceUnderATenthOfItsMinutesWarnsThatItIsRunningLow() throws Exception {
        signIn("calls-low@test.example");
        // Reads the id of the student's first package, which the transfer below draws on.
        String packageId = JsonParser.parseString(StubServer.call("GET", "_stub/student?email=calls-low@test.example", null))
                .getAsJsonObject().getAsJsonArray("packages").get(0).getAsJsonObject().get("id").getAsString();
        // a gift to charity leaves 3 of the 60 minutes, under the tenth at which the call warns
        api("POST", "transfer-balance", "{\"balance\":57,\"isCharityGift\":true,\"packageId\":\"" + packageId + "\"}");

        TokBoxCallScreenActvity call = answeredCall();
        // The low-balance dialog appears while the call stays on.
        AppHost.waitFor(() -> dialogTitled("Your balance is running low") != null);
        assertEquals(View.VISIBLE, call.findViewById(R.id.oncall).getVisibility());
    }

    @Test
    public void noBalanceAndABusyTeacherEachShowTheirMessageAndStartNoCall() throws Exception {
        signIn("calls-empty@test.example");
        teacherStatus("t2", "online");
        teacherStatus("t4", "busy");

        // Teacher t2 is online, but this student has no minutes, so the click gives a toast and no
        // call screen.
        Main2Activity home = clickCallInList("Fatima Noor", R.id.voice_fab);
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have no minutes left", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Clears the recorded toasts so the next assertion sees only the busy message.
        ShadowToast.reset();
        // The busy teacher's row is clicked on the same home screen; the toast is checked without
        // waiting, so this refusal is shown on the click itself.
        row(home, "Maryam Zaid").findViewById(R.id.voice_fab).performClick();
        assertEquals("The teacher is busy now", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void frozenAccountIsOfferedUnfreezingAndNoCallStarts() throws Exception {
        signIn("calls-frozen@test.example");
        teacherStatus("t3", "online");

        Main2Activity home = clickCallInList("Omar Hadi", R.id.voice_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // For a frozen account the call screen still opens, stays at "Connecting…" and offers
        // unfreezing instead of ringing.
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your balance is frozen. Do you want to unfreeze it to continue?",
                ((TextView) offer.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Connecting…", text(call, R.id.tv_calling));

        // Accepting the offer unfreezes the balance and closes the call screen with no call made.
        offer.findViewById(R.id.confirm_button).performClick();
        AppHost.waitFor(call::isFinishing);
        assertEquals("Your balance was unfrozen successfully", ShadowToast.getTextOfLatestToast());
        JsonObject s = JsonParser.parseString(StubServer.call("GET", "_stub/student?email=calls-frozen@test.example", null)).getAsJsonObject();
        assertFalse(s.get("frozen").getAsBoolean());
        // After unfreezing, the stub reports the account as not frozen with 30 minutes remaining.
        assertEquals(30, s.get("remainingMinutes").getAsDouble(), 0.001);
    }

    @Test
    public void agoraProviderVideoCallOfThirtySecondsEndsInTheRating() throws Exception {
        signIn("calls-agora@test.example");
        teacherStatus("t1", "online");

        Main2Activity home = clickCallInList("Ahmad Salem", R.id.video_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The video button passes the flag as the string "true", not as a boolean extra.
        assertEquals("true", shadowOf(home).peekNextStartedActivity().getStringExtra("isVideo"));
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));
        StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t1\"}");
        Session.deliverStream(new Stream(true, Stream.StreamVideoType.StreamVideoTypeCamera));
        AppHost.waitFor(() -> call.findViewById(R.id.oncall).getVisibility() == View.VISIBLE);
        // A video stream makes the video area visible once the call is on.
        assertEquals(View.VISIBLE, call.findViewById(R.id.rel3).getVisibility());

        // The camera button switches the local preview between INVISIBLE and VISIBLE.
        call.findViewById(R.id.iv_camera).performClick();
        assertEquals(View.INVISIBLE, call.findViewById(R.id.v_local_video).getVisibility());
        call.findViewById(R.id.iv_camera).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.v_local_video).getVisibility());

        // Polls for up to 40 seconds of real time, idling the looper every 100 ms, until the timer
        // reads 00:00:31; at the deadline the loop stops anyway and the test hangs up.
        long end = System.currentTimeMillis() + 40000;
        while (!"00:00:31".equals(text(call, R.id.tv_duration)) && System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(100);
        }
        call.findViewById(R.id.iv_decline).performClick();
        AppHost.idle();
        // After the hang-up the screen starts the teacher rating screen, passing the teacher's
        // name as an extra, and finishes itself.
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(TeacherEvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ahmad Salem", next.getStringExtra("TEACHER_NAME"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void randomTeacherLinkCallsAnOnlineTeacher() throws Exception {
        signIn("calls-random@test.example");
        // Only t3 is left online, so the random pick can only land on that teacher, whose name the
        // call screen must show.
        for (String t : new String[]{"t1", "t2", "t4", "t5"}) teacherStatus(t, "offline");
        teacherStatus("t3", "online");

        Activity home = randomTeacherLinkChoosingVoice();
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        assertEquals("Omar Hadi", text(call, R.id.remoteUser));
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));
        // This call is ended with the iv_decline1 button while it is still ringing.
        call.findViewById(R.id.iv_decline1).performClick();
        AppHost.waitFor(call::isFinishing);
    }

    @Test
    public void randomTeacherLinkWithNoTeacherOnlineSaysSo() throws Exception {
        signIn("calls-nobody@test.example");
        // With all five seeded teachers offline, the link ends in a toast and starts no call
        // screen.
        for (String t : new String[]{"t1", "t2", "t3", "t4", "t5"}) teacherStatus(t, "offline");

        Activity home = randomTeacherLinkChoosingVoice();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No teacher is available now", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /** The shown dialog with this title (home may show its package reminder too). */
    static android.app.Dialog dialogTitled(String title) {
        // ShadowDialog keeps dialogs that were shown earlier, so only ones still showing count;
        // the first one whose title matches is returned.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.title_text);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
        }
        return null;
    }

    /** Opens the app from the random-teacher link and picks a voice call in the call type question. */
    static Activity randomTeacherLinkChoosingVoice() {
        // The link is sent straight to the splash screen, which hands over to the home screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?type=callRandomTeacher"))
                .setClassName(ApplicationProvider.getApplicationContext(), SplashActivity.class.getName());
        // AppHost.settle follows the hand-over, and the assertion checks that it lands on the home
        // screen.
        Activity home = AppHost.settle(AppHost.start(link));
        assertTrue(home instanceof Main2Activity);
        AppHost.waitFor(() -> dialogTitled("Call type") != null);
        // The confirm button of the call-type question is the voice choice.
        dialogTitled("Call type").findViewById(R.id.confirm_button).performClick();
        return home;
    }
}
