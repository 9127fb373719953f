package com.fenravo.fenravo;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.AutViewModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

/** Students made on the stub server for one test, and the app signed in as one of them the way sign-in stores it. */
final class Students {
    private static final AtomicInteger seq = new AtomicInteger();

    private Students() {
    }

    /** Signs a new student up through the API; answers its e-mail (password "secret123"). */
    static String signUp(String fullName) throws Exception {
        int n = seq.incrementAndGet();
        String tag = Long.toString(System.nanoTime(), 36) + n;
        String email = "s" + tag + "@test.example";
        JsonObject b = new JsonObject();
        b.addProperty("fullName", fullName);
        b.addProperty("email", email);
        b.addProperty("phone", "+9665" + String.format("%08d", (System.nanoTime() / 1000 + n) % 100000000L));
        b.addProperty("password", "secret123");
        b.addProperty("gender", "female");
        JsonObject r = JsonParser.parseString(StubServer.call("POST", "student-sign-up", b.toString())).getAsJsonObject();
        if (r.get("statusCode").getAsInt() != 200) throw new IllegalStateException(r.toString());
        return email;
    }

    /** Signs in through the API (e-mail or user name) and stores the account as the sign-in screen does; English. */
    static ResponseModel signIn(String emailOrUserName, String password) throws Exception {
        Perference.setLang(ApplicationProvider.getApplicationContext(), "en");
        JsonObject b = new JsonObject();
        b.addProperty(emailOrUserName.contains("@") ? "email" : "username", emailOrUserName);
        b.addProperty("password", password);
        ResponseModel r = new Gson().fromJson(StubServer.call("POST", "student-sign-in", b.toString()), ResponseModel.class);
        if (r.getStatusCode() == 200) new AutViewModel().handleLoggedUser(r);
        return r;
    }

    /** An access token for the student, signed in through the API without touching the app. */
    static String token(String emailOrUserName) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty(emailOrUserName.contains("@") ? "email" : "username", emailOrUserName);
        b.addProperty("password", "secret123");
        return JsonParser.parseString(StubServer.call("POST", "student-sign-in", b.toString())).getAsJsonObject()
                .get("accessToken").getAsString();
    }

    /** Rami (seed) sends the student minutes as a friend would; they arrive as a transferred package. */
    static void giveMinutes(String studentId, int minutes) throws Exception {
        String rami = token("rami@test.example");
        JsonObject pkg = api(rami, "GET", "get-current-packages", null).getAsJsonArray("items").get(0).getAsJsonObject();
        JsonObject b = new JsonObject();
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(studentId);
        b.add("ids", ids);
        b.addProperty("packageId", pkg.get("id").getAsString());
        b.addProperty("balance", String.valueOf(minutes));
        JsonObject r = api(rami, "POST", "transfer-balance", b.toString());
        if (r.get("statusCode").getAsInt() != 200) throw new IllegalStateException(r.toString());
    }

    /** The account as the server holds it (stub endpoint), or null when it is gone. */
    static JsonObject server(String key, String value) throws Exception {
        JsonObject r = JsonParser.parseString(StubServer.call("GET", "_stub/student?" + key + "="
                + java.net.URLEncoder.encode(value, "UTF-8"), null)).getAsJsonObject();
        return r.has("id") ? r : null;
    }

    /** Calls the API as the given student (Bearer token). */
    static JsonObject api(String token, String method, String path, String json) throws Exception {
        return JsonParser.parseString(MainScreenTest.api(method, path, json, token)).getAsJsonObject();
    }
}
