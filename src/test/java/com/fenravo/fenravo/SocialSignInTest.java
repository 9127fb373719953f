/*
 * Runs sign-up and sign-in with the Google button under Robolectric, with StubServer as the
 * backend. The google helper fills in and submits the account chooser that the button starts for a
 * result, delivers that result back to the starting screen, and returns whatever screen opens
 * next. completeData goes from login to register to Google, checks that the complete-data form is
 * prefilled with the name and hides the e-mail field, then fills in phone, gender and terms. The
 * tests submit that form: a valid new number leads home, and a later Google sign-in with that
 * account skips the form; a short number gets a field error and a registered one is refused.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.AuthJobsTest.app;
import static com.fenravo.fenravo.AuthJobsTest.english;
import static com.fenravo.fenravo.AuthJobsTest.error;
import static com.fenravo.fenravo.AuthJobsTest.launch;
import static com.fenravo.fenravo.AuthJobsTest.text;
import static com.fenravo.fenravo.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.CheckBox;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.CompleteDataActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.Register1Activity;
import com.hbb20.CountryCodePicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Signing up and in with a Google account (the sign-in stand-in's chooser) and completing the data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialSignInTest {

    /**
     * Starts the shared server once per class; later calls return the running one.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Taps the Google button and picks the account in the chooser; returns the screen the app opens next. */
    private static Activity google(Activity from, String name, String email) {
        // The button starts the chooser for a result; its request intent is kept so the result can
        // be delivered against it.
        from.findViewById(R.id.btn_google).performClick();
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity chooser = AppHost.next(from);
        // The chooser's form is the first child of the content view: name field, e-mail field and
        // submit button, in that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        // Submitting sets the chooser's result code and intent; Robolectric does not pass them on
        // by itself, so receiveResult hands them to the starting screen.
        form.getChildAt(2).performClick();
        ShadowActivity c = shadowOf(chooser);
        shadowOf(from).receiveResult(request, c.getResultCode(), c.getResultIntent());
        // The next screen is opened only after the sign-in result has been handled.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.next(from);
    }

    /** The Google account's form, with the phone typed in, a gender and the terms ticked. */
    private static Activity completeData(String name, String email, String localNumber) {
        english();
        Activity login = launch();
        login.findViewById(R.id.tv_register).performClick();
        Activity register1 = AppHost.next(login);
        // Register is the screen the Google button is tapped on for a new account.
        assertTrue(register1 instanceof Register1Activity);
        Activity form = google(register1, name, email);
        assertTrue(form instanceof CompleteDataActivity);
        assertEquals(name, text(form, R.id.et_fullname));
        // The e-mail comes from the Google account, and the form keeps its field hidden.
        assertEquals(View.GONE, form.findViewById(R.id.emaillayout).getVisibility());
        ((CountryCodePicker) form.findViewById(R.id.countryCodePicker)).setCountryForNameCode("SA");
        // With SA selected as country, the number is typed as a local number.
        type(form, R.id.et_phone, localNumber);
        ((RadioButton) form.findViewById(R.id.female)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(true);
        return form;
    }

    @Test
    public void newGoogleAccountCompletesDataThenSignsInStraightToHome() throws Exception {
        Activity form = completeData("Layla Nasser", "layla.social@test.example", "501230001");
        form.findViewById(R.id.btn_sign_up).performClick();
        // A valid, unused number signs up and opens home.
        AppHost.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity home = AppHost.next(form);
        assertTrue(home instanceof Main2Activity);
        assertEquals("Welcome Layla Nasser", text(home, R.id.tv_name));

        // Later, from the sign-in screen, the same Google account goes straight home.
        Activity login = AppHost.start(new Intent(app(), LoginActivity.class));
        // The same account signed in from the login screen is already known to the server and goes
        // to home without the form.
        Activity again = google(login, "Layla Nasser", "layla.social@test.example");
        assertTrue(again instanceof Main2Activity);
        assertEquals("Welcome Layla Nasser", text(again, R.id.tv_name));
    }

    @Test
    public void completeDataNeedsAValidPhoneThatIsNotTaken() throws Exception {
        // A two-digit number is too short to pass the form's check.
        Activity form = completeData("Sami Aziz", "sami.social@test.example", "12");
        form.findViewById(R.id.btn_sign_up).performClick();
        // The field error shows and no toast appears, so the failure happens before any server
        // reply.
        assertEquals("Enter a valid number", error(form, R.id.phonetextInputLayout));
        assertNull(ShadowToast.getLatestToast());

        // Amina's number: the server refuses it and the app sends the user to sign in.
        type(form, R.id.et_phone, "500000001");
        // This number is already registered in the seed data, so the server refuses it.
        form.findViewById(R.id.btn_sign_up).performClick();
        AppHost.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
        // After the refusal the app opens the login screen.
        assertTrue(AppHost.next(form) instanceof LoginActivity);
    }
}
