/*
 * Walks the sign-up flow against the stub server: stepTwo drives the sign-in screen to the second
 * sign-up screen with a name and Saudi number typed in, and each test then goes through the phone
 * check, the type, password and email part, and the landing screen. Server state is read through
 * the stub's student lookup, and WorkManager's record of the registration reminder shows whether
 * the flow scheduled and later cancelled it. One test also enables fake fingerprint hardware to
 * check the sign-in offer made after registering and a later sign-in by finger.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.AuthJobsTest.api;
import static com.fenravo.fenravo.AuthJobsTest.english;
import static com.fenravo.fenravo.AuthJobsTest.error;
import static com.fenravo.fenravo.AuthJobsTest.launch;
import static com.fenravo.fenravo.AuthJobsTest.text;
import static com.fenravo.fenravo.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.AuthenticationActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.Register1Activity;
import com.fenravo.fenravo.view.authentication.VerificationActivity;
import com.fenravo.fenravo.worker.RegistrationWorker;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Registering a new student through the sign-up screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** From the sign-in screen to the second step, the name and a Saudi mobile number typed in. */
    static Activity stepTwo(String name, String localNumber) {
        // The UI is switched to English first, since the tests compare English texts.
        english();
        Activity login = launch();
        login.findViewById(R.id.tv_register).performClick();
        Activity register1 = AppHost.next(login);
        assertTrue(register1 instanceof Register1Activity);
        register1.findViewById(R.id.btn_with_email).performClick();
        Activity reg = AppHost.next(register1);
        assertTrue(reg instanceof AuthenticationActivity);
        type(reg, R.id.et_fullname, name);
        ((CountryCodePicker) reg.findViewById(R.id.countryCodePicker)).setCountryForNameCode("SA");
        type(reg, R.id.et_phone, localNumber);
        return reg;
    }

    static JsonObject student(String email) throws Exception {
        // The email is URL-encoded because it goes into the stub's query string.
        return api("GET", "_stub/student?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8), null);
    }

    /** The state of the registration reminder that WorkManager holds. */
    static WorkInfo.State reminder() throws Exception {
        // Reads the first work entry tagged with the worker's class name; the lookup blocks on the
        // future, and get(0) fails if no reminder was ever scheduled.
        return WorkManager.getInstance(ApplicationProvider.getApplicationContext())
                .getWorkInfosByTag(RegistrationWorker.class.getName()).get().get(0).getState();
    }

    @Test
    public void newStudentRegistersAndLandsOnHome() throws Exception {
        Activity reg = stepTwo("Yusuf Karim", "501110001");
        reg.findViewById(R.id.btn_next).performClick();
        // The type group appears only after the number has been accepted, so its presence marks
        // the second part of the form.
        AppHost.waitFor(() -> reg.findViewById(R.id.type_rg) != null);
        // a reminder to finish is scheduled, and finishing cancels it
        assertEquals(WorkInfo.State.ENQUEUED, reminder());

        reg.findViewById(R.id.male_rb).performClick();
        type(reg, R.id.et_password, "longpass1");
        type(reg, R.id.et_email, "yusuf@test.example");
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Activity home = AppHost.next(reg);
        assertTrue(home instanceof Main2Activity);
        assertEquals("Welcome Yusuf Karim", text(home, R.id.tv_name));
        assertEquals(WorkInfo.State.CANCELLED, reminder());

        JsonObject s = student("yusuf@test.example");
        // The stored phone is the country code joined to the local number: "+966" + "501110001".
        assertEquals("+966501110001", s.get("phone").getAsString());
        assertEquals("male", s.get("gender").getAsString());
    }

    @Test
    public void takenPhoneShortPasswordAndBadEmailAreRefused() throws Exception {
        // the seeded student's number
        Activity reg = stepTwo("Huda Nasser", "500000001");
        // A number the server already holds is refused with a toast, and the form stays on its
        // first part.
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(reg.findViewById(R.id.type_rg));

        type(reg, R.id.et_phone, "501110002");
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> reg.findViewById(R.id.type_rg) != null);

        // Pressing next with no type chosen shows the type error only.
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.idle();
        assertEquals("Please choose the type", text(reg, R.id.type_error_tv));

        reg.findViewById(R.id.female_rb).performClick();
        // Surrounding spaces do not count: " abc1234 " is nine characters with them but is refused
        // with the eight-character error.
        type(reg, R.id.et_password, " abc1234 ");
        // An address with no dot after the @ is refused.
        type(reg, R.id.et_email, "huda@test");
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.idle();
        // Choosing a type clears the earlier type error even though the other fields fail.
        assertEquals("", text(reg, R.id.type_error_tv));
        assertEquals("The password must have at least 8 characters", error(reg, R.id.password_til));
        assertEquals("The e-mail address is not valid", error(reg, R.id.email_til));
        // The pause and idle give any stray request time to start, so the checks below show
        // nothing was sent and no screen opened.
        Thread.sleep(300);
        AppHost.idle();
        assertNull(shadowOf(reg).getNextStartedActivity());
        // %2B is the encoded "+", so this asks the server for +966501110002, which must not exist.
        assertFalse(api("GET", "_stub/student?phone=%2B966501110002", null).has("id"));
    }

    @Test
    public void fingerprintOfferedAfterSignUpThenAFingerSignsIn() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Declares fingerprint hardware with one enrolled finger, so the app offers fingerprint
        // sign-in after sign-up.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingers = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);

        Activity reg = stepTwo("Salma Idris", "501110003");
        reg.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> reg.findViewById(R.id.type_rg) != null);
        reg.findViewById(R.id.girl_rb).performClick();
        type(reg, R.id.et_password, "fingers88");
        type(reg, R.id.et_email, "salma@test.example");
        reg.findViewById(R.id.btn_next).performClick();
        // the progress dialog (also an AlertDialog) shows first while the account is made
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) instanceof TextView
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).length() > 0);
        // The dialog with a non-empty title is the offer; its title is checked to be the
        // fingerprint one.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Fingerprint sign-in", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        // button1 is the dialog's positive button, accepting the offer before home opens.
        offer.findViewById(android.R.id.button1).performClick();
        AppHost.idle();
        Activity home = AppHost.next(reg);
        assertTrue(home instanceof Main2Activity);

        // another day, on the sign-in screen: the finger fills in the account and signs in
        english();
        Activity login = AppHost.start(new android.content.Intent(ctx, LoginActivity.class));
        assertFalse(login.isFinishing());
        // A successful fingerprint read makes the sign-in screen fill in the stored email and sign
        // in by itself.
        fingers.authenticationSucceeds();
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("salma@test.example", text(login, R.id.et_email));
        // signed in; the new account's phone is not verified yet, so that comes first
        Activity verify = AppHost.next(login);
        assertTrue(verify instanceof VerificationActivity);
        // The verification screen names the number the code goes to, here the one typed at sign-up
        // with its country code.
        AppHost.waitFor(() -> text(verify, R.id.verification_message).contains("+966501110003"));
    }
}
