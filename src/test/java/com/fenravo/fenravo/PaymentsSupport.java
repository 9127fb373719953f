package com.fenravo.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** What the package and donation tests share: a signed-in seed student, the home screen, the pay page. */
final class PaymentsSupport {
    private PaymentsSupport() {
    }

    /** Signs a seed student in on the server and stores the account as the sign-in screen does; English UI. */
    static User signIn(String email) throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        Perference.setLang(ctx, "en");
        SocketClientListener.closeSocket(); // a fresh process has no socket yet
        ResponseModel r = new Gson().fromJson(StubServer.call("POST", "student-sign-in",
                "{\"email\":\"" + email + "\",\"password\":\"secret123\"}"), ResponseModel.class);
        User user = r.getStudent();
        user.setAccessToken(r.getaccessToken());
        user.setDependentManager(r.isDependentManager());
        user.setMailActivated(r.isEmailValidate());
        user.setMobileActivated(r.isPhoneValidate());
        AccountPreference.registerData(user);
        return user;
    }

    /** The home screen of the signed-in student. */
    static Activity home() {
        return AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
    }

    /** Calls the server as the student's other device would. */
    static JsonObject api(String method, String path, String json) throws Exception {
        return Students.api(AccountPreference.getAccessToken(), method, path, json);
    }

    /** The account as the server keeps it: remainingMinutes, frozen, packages. */
    static JsonObject account(String email) throws Exception {
        return JsonParser.parseString(StubServer.call("GET", "_stub/student?email=" + email, null)).getAsJsonObject();
    }

    /**
     * Does what the WebView engine would: loads the page the screen asked for, follows its redirects and tells the
     * screen's WebViewClient where it ended.
     */
    static String finishPage(Activity payScreen) throws Exception {
        WebView web = payScreen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.getInputStream().close();
        String finished = c.getURL().toString();
        shadowOf(web).getWebViewClient().onPageFinished(web, finished);
        AppHost.idle();
        return finished;
    }

    /** A call with a teacher that the teacher answers and ends; takes one minute of the balance. */
    static void talk(String teacherId) throws Exception {
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"" + teacherId + "\",\"status\":\"online\"}");
        String callId = api("POST", "create-call-log", "{\"teacherId\":\"" + teacherId + "\",\"callType\":\"Voice\"}")
                .getAsJsonObject("call").get("cid").getAsString();
        StubServer.call("POST", "_stub/call-accept", "{\"callId\":\"" + callId + "\"}");
        Thread.sleep(50);
        StubServer.call("POST", "_stub/call-end", "{\"callId\":\"" + callId + "\"}");
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"" + teacherId + "\",\"status\":\"offline\"}");
    }

    /** Waits until a toast with this text has shown. */
    static void waitForToast(String text) {
        AppHost.waitFor(() -> ShadowToast.showedToast(text));
    }
}
