/*
 * Checks the first run from the manifest's launcher intent: the language screen, then login, a
 * wrong password refused with a toast, and the right password leading home with the seeded
 * student's greeting and minute balance. Each screen is settled by AppHost before its views are
 * read, and the start screen is saved as a screenshot named start.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.settings.ChooseLanguageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher on a first run leads through the language screen to sign-in, and a student
 * made on the server signs in to the home tab. README's start command runs this and keeps target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Starts the shared server once per class.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static Activity launch() {
        // The launcher intent comes from the manifest, so the test starts at the app's declared
        // entry activity.
        Intent launcher = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.fenravo.fenravo");
        return AppHost.settle(AppHost.start(launcher));
    }

    @Test
    public void firstRunChoosesLanguageThenSignsInToHome() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof ChooseLanguageActivity);
        // Native graphics mode renders real pixels, so the saved image shows the screen; its path
        // is printed.
        System.out.println("start screen: " + AppHost.screenshot(a, "start").getAbsolutePath());

        a.findViewById(R.id.btn_english).performClick();
        Activity login = AppHost.settle(AppHost.next(a));
        assertTrue(login instanceof LoginActivity);
        assertEquals("Log in", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

        ((EditText) login.findViewById(R.id.et_email)).setText("amina@test.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-password");
        // A wrong password is refused with a toast.
        login.findViewById(R.id.btn_login).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong e-mail, user name or password", ShadowToast.getTextOfLatestToast());
        // The login screen stays open after a refused sign-in.
        assertTrue(!login.isFinishing());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        // A successful sign-in finishes the login screen, so that is what the test waits for.
        AppHost.waitFor(login::isFinishing);
        Activity home = AppHost.next(login);
        assertTrue(home instanceof Main2Activity);
        TextView name = home.findViewById(R.id.tv_name);
        assertEquals("Welcome Amina Saleh", name.getText().toString());
        // The minutes view is polled until it exists, since it can appear after the greeting.
        AppHost.waitFor(() -> home.findViewById(R.id.tv_minutes) != null);
        assertEquals("120:00", ((TextView) home.findViewById(R.id.tv_minutes)).getText().toString());
    }
}
