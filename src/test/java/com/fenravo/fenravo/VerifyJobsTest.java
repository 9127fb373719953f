/*
 * Covers the verification screen reached from sign-in and from the forgotten-password flow, using
 * the stub server and the helpers shared with AuthJobsTest. signInTo and submitCode wrap the
 * typing and clicking. lastCode and codeCount read what the server has sent to a phone or address,
 * so tests can type the real code or count resends. Each test signs up its own account with a
 * distinct phone and e-mail, since the server lives for the whole class. Time-based behaviour is
 * driven by advancing the main looper's clock instead of waiting.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.AuthJobsTest.codeCount;
import static com.fenravo.fenravo.AuthJobsTest.english;
import static com.fenravo.fenravo.AuthJobsTest.error;
import static com.fenravo.fenravo.AuthJobsTest.lastCode;
import static com.fenravo.fenravo.AuthJobsTest.launch;
import static com.fenravo.fenravo.AuthJobsTest.signUp;
import static com.fenravo.fenravo.AuthJobsTest.text;
import static com.fenravo.fenravo.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.ForgetPasswordActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.ResetPasswordActivity;
import com.fenravo.fenravo.view.authentication.VerificationActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Verifying a phone or e-mail with the code the server sent, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerifyJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static Activity signInTo(String login, String password) {
        // english() runs before launch because the language is applied as each activity is
        // attached, so it must be set before the screens whose English text the tests compare
        // against are created.
        english();
        Activity a = launch();
        assertTrue(a instanceof LoginActivity);
        type(a, R.id.et_email, login);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    static void submitCode(Activity verify, String code) {
        // Clearing toasts first makes the wait below end only on a toast from this submission, not
        // on one left from earlier, such as the code-sent notice.
        ShadowToast.reset();
        type(verify, R.id.et_code, code);
        verify.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void unverifiedPhoneIsVerifiedWithTheSentCodeThenHomeOpens() throws Exception {
        signUp("Zaid Faris", "+966501120001", "zaid@test.example", "zaidpass1");
        Activity login = signInTo("zaid@test.example", "zaidpass1");
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity verify = AppHost.next(login);
        assertTrue(verify instanceof VerificationActivity);
        AppHost.waitFor(() -> text(verify, R.id.verification_message).contains("+966501120001"));
        assertEquals("We sent a verification code to +966501120001", text(verify, R.id.verification_message));
        assertEquals("A verification code was sent", ShadowToast.getTextOfLatestToast());

        String code = lastCode("+966501120001");
        // Picks a code certain to differ from the real one: 1001 if the real code is 1000,
        // otherwise 1000.
        submitCode(verify, code.equals("1000") ? "1001" : "1000");
        assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the user on the screen, with nothing queued to start.
        assertNull(shadowOf(verify).getNextStartedActivity());

        submitCode(verify, code);
        Activity home = AppHost.next(verify);
        assertTrue(home instanceof Main2Activity);
        assertEquals("Welcome Zaid Faris", text(home, R.id.tv_name));
        // %2B is the URL encoding of the plus sign, so the query names +966501120001.
        assertTrue(AuthJobsTest.api("GET", "_stub/student?phone=%2B966501120001", null).get("mobileActivated").getAsBoolean());
    }

    @Test
    public void resendIsLockedForAMinuteThenSendsAnotherCode() throws Exception {
        signUp("Lina Omar", "+966501120002", "lina@test.example", "linapass1");
        Activity login = signInTo("lina@test.example", "linapass1");
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity verify = AppHost.next(login);
        AppHost.waitFor(() -> codeCount("+966501120002") == 1 && !verify.findViewById(R.id.tv_resend).isEnabled());

        // Half-way through the lock the button is still disabled and counting down, and no second
        // code has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(verify.findViewById(R.id.tv_resend).isEnabled());
        assertTrue(text(verify, R.id.tv_resend).startsWith("Resend the code in "));
        assertEquals(1, codeCount("+966501120002"));

        // Another 31 seconds make 61 in all, past the one-minute lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(verify.findViewById(R.id.tv_resend).isEnabled());
        assertEquals("Resend code", text(verify, R.id.tv_resend));
        verify.findViewById(R.id.tv_resend).performClick();
        AppHost.waitFor(() -> codeCount("+966501120002") == 2);
        // A successful resend starts the lock again.
        AppHost.waitFor(() -> !verify.findViewById(R.id.tv_resend).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        signUp("Dana Adel", "+966501120003", "dana.reset@test.example", "oldpass11");
        english();
        Activity login = launch();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity forget = AppHost.next(login);
        assertTrue(forget instanceof ForgetPasswordActivity);
        type(forget, R.id.et_email, "dana.reset@test.example");
        forget.findViewById(R.id.btn_next).performClick();
        Activity verify = AppHost.next(forget);
        assertTrue(verify instanceof VerificationActivity);
        AppHost.waitFor(() -> text(verify, R.id.verification_message).contains("dana.reset@test.example"));

        submitCode(verify, lastCode("dana.reset@test.example"));
        Activity reset = AppHost.next(verify);
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.et_password, "newpass22");
        // The confirmation differs by one character, which disables the reset button and shows the
        // mismatch error on its input layout.
        type(reset, R.id.et_password_confirm, "newpass2");
        assertFalse(reset.findViewById(R.id.btn_reset).isEnabled());
        assertEquals("The passwords do not match", error(reset, R.id.textInputLayout2));
        type(reset, R.id.et_password_confirm, "newpass22");
        assertTrue(reset.findViewById(R.id.btn_reset).isEnabled());
        reset.findViewById(R.id.btn_reset).performClick();
        AppHost.waitFor(reset::isFinishing);
        Activity again = AppHost.next(reset);
        assertTrue(again instanceof LoginActivity);

        ShadowToast.reset();
        type(again, R.id.et_email, "dana.reset@test.example");
        type(again, R.id.et_password, "oldpass11");
        again.findViewById(R.id.btn_login).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the reset the old password is refused with the generic sign-in message.
        assertEquals("Wrong e-mail, user name or password", ShadowToast.getTextOfLatestToast());

        type(again, R.id.et_password, "newpass22");
        again.findViewById(R.id.btn_login).performClick();
        // the new password signs in; the phone is not verified yet, so verification comes first
        AppHost.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(AppHost.next(again) instanceof VerificationActivity);
    }

    @Test
    public void resetForAnUnknownEmailIsRefused() {
        english();
        Activity login = launch();
        login.findViewById(R.id.tv_forget_password).performClick();
        Activity forget = AppHost.next(login);
        // An address without @ fails the format check, so the error is shown on the field and no
        // screen opens.
        type(forget, R.id.et_email, "nobody");
        forget.findViewById(R.id.btn_next).performClick();
        assertEquals("The e-mail address is not valid", error(forget, R.id.textInputLayout));
        assertNull(shadowOf(forget).getNextStartedActivity());

        type(forget, R.id.et_email, "nobody@test.example");
        forget.findViewById(R.id.btn_next).performClick();
        // A well-formed unknown address still opens the verification screen, which then finishes
        // itself and reports the missing account.
        Activity verify = AppHost.next(forget);
        AppHost.waitFor(verify::isFinishing);
        assertEquals("No account was found", ShadowToast.getTextOfLatestToast());
    }
}
