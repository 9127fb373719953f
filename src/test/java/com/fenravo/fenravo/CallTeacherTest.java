package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.common.utils.CallStatus;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.realm.Realm;

/**
 * Calling a teacher: from the teachers list through can-make-call to the OpenTok call screen, ringing,
 * the teacher answering, the running call and hanging up; and the refusals that start no call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTeacherTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void english() {
        Application app = ApplicationProvider.getApplicationContext();
        Perference.setLang(app, "en");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        CallStatus.userCallStatus = CallStatus.CALL_STATUS.IDLE;
        wifi();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** The device is on Wi-Fi (Robolectric starts on mobile data, where the app first warns about the connection). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Signs the seeded student in through the API and stores the account as the sign-in screen does. */
    static String signIn(String email) throws Exception {
        String json = StubServer.call("POST", "student-sign-in",
                "{\"email\":\"" + email + "\",\"password\":\"secret123\",\"lang\":\"en\"}");
        ResponseModel response = new Gson().fromJson(json, ResponseModel.class);
        User user = response.getStudent();
        user.setAccessToken(response.getaccessToken());
        user.setMailActivated(true);
        user.setMobileActivated(true);
        AccountPreference.registerData(user);
        return user.getId();
    }

    static double remainingMinutes(String email) {
        try {
            JsonObject s = JsonParser.parseString(StubServer.call("GET", "_stub/student?email=" + email, null)).getAsJsonObject();
            return s.get("remainingMinutes").getAsDouble();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void teacherStatus(String teacherId, String status) throws Exception {
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"" + teacherId + "\",\"status\":\"" + status + "\"}");
    }

    /** Opens the teachers tab and clicks the voice or video button on the teacher's row. */
    static Main2Activity clickCallInList(String teacherName, int buttonId) {
        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.navigation_teachers);
        AppHost.waitFor(() -> row(home, teacherName) != null);
        row(home, teacherName).findViewById(buttonId).performClick();
        return home;
    }

    static View row(Activity a, String teacherName) {
        RecyclerView list = a.findViewById(R.id.rv_teachers);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView name = v.findViewById(R.id.tv_teacher_name);
            if (name != null && teacherName.equals(name.getText().toString())) return v;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceCallRingsIsAnsweredRunsAndHangsUpTakingTheMinutes() throws Exception {
        signIn("calls@test.example");
        teacherStatus("t5", "online");
        double before = remainingMinutes("calls@test.example");

        Main2Activity home = clickCallInList("Yusuf Karim", R.id.voice_fab);
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        TokBoxCallScreenActvity call = (TokBoxCallScreenActvity) AppHost.next(home);
        assertEquals("Yusuf Karim", text(call, R.id.remoteUser));
        AppHost.waitFor(() -> "Calling…".equals(text(call, R.id.tv_calling)));

        StubServer.call("POST", "_stub/call-accept", "{\"teacherId\":\"t5\"}");
        Session.deliverStream(new Stream(false, Stream.StreamVideoType.StreamVideoTypeCamera));
        AppHost.waitFor(() -> call.findViewById(R.id.oncall).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.calling).getVisibility());
        AppHost.waitFor(() -> "00:00:02".equals(text(call, R.id.tv_duration)));

        call.findViewById(R.id.iv_mute).performClick();
        call.findViewById(R.id.iv_decline).performClick();
        AppHost.idle();
        assertEquals("Call ended", text(call, R.id.tv_calling));
        assertTrue(Session.getSentSignals().contains("Hangup:Hangup"));
        AppHost.waitFor(() -> remainingMinutes("calls@test.example") < before);
        assertEquals(before - 1, remainingMinutes("calls@test.example"), 0.001);
        AppHost.waitFor(call::isFinishing);
        assertNotNull(AppHost.next(call));
    }
}
