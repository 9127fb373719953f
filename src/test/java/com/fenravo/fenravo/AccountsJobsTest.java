/*
 * Drives the accounts screen end to end against the stub server. A signed-in user opens the list,
 * adds a second account through the login screen, switches back to the first through a confirm
 * dialog and removes the second by swiping its row. Helpers from AuthJobsTest set the language,
 * sign in and open the home screen, and AppHost steps from one started activity to the next. The
 * saved accounts are checked at the end, so the removal must reach storage and not only the
 * screen.
 */
package com.fenravo.fenravo;

import static com.fenravo.fenravo.AuthJobsTest.english;
import static com.fenravo.fenravo.AuthJobsTest.home;
import static com.fenravo.fenravo.AuthJobsTest.signedIn;
import static com.fenravo.fenravo.AuthJobsTest.text;
import static com.fenravo.fenravo.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.settings.AccountsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The accounts stored on the device: adding one through sign-in, switching, removing by swipe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsJobsTest {

    /**
     * Starts the stub server once for the class, before any test makes a call.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Opens the accounts screen from the home screen's account icon. It fails unless the next
     * started activity is AccountsActivity.
     */
    static Activity accounts(Activity home) {
        home.findViewById(R.id.iv_multiple_account).performClick();
        Activity a = AppHost.next(home);
        assertTrue(a instanceof AccountsActivity);
        return a;
    }

    /** The names the account list shows, top first. */
    static List<String> rows(Activity accounts) {
        // The list is measured and laid out by hand at a fixed 720 by 1280, so its rows exist as
        // children before they are read.
        RecyclerView rv = accounts.findViewById(R.id.accounts_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        List<String> names = new ArrayList<>();
        // Only rows that are laid out are read, which covers the one- and two-account lists used
        // here.
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.account_name_tv)).getText().toString());
        return names;
    }

    /**
     * Simulates a right swipe across the middle of the row, sent to the parent RecyclerView so its
     * touch handling sees a drag. It sends a down at x 10, then ten moves of 60 pixels 20 ms apart
     * ending at x 610 (10 + 10 × 60), then an up. Afterwards the main looper runs for two seconds
     * so that animations and any dialog can settle.
     */
    static void swipeRight(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        RecyclerView rv = (RecyclerView) row.getParent();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 60, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 610, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void secondAccountIsAddedSwitchedToAndRemoved() throws Exception {
        english();
        signedIn("amina@test.example", "secret123");
        Activity home = home();
        Activity accounts = accounts(home);
        // A fresh sign-in shows exactly one stored account.
        assertEquals(List.of("Amina Saleh"), rows(accounts));

        // add a second account through sign-in
        accounts.findViewById(R.id.add_account_tv).performClick();
        Activity login = AppHost.next(accounts);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_email, "omar@test.example");
        type(login, R.id.et_password, "secret456");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login screen to finish before taking the next activity, so the home screen
        // that is read is the one started after sign-in.
        AppHost.waitFor(login::isFinishing);
        Activity omarHome = AppHost.next(login);
        assertEquals("Welcome Omar Haddad", text(omarHome, R.id.tv_name));

        // the current account on top; tapping the other switches to it
        accounts = accounts(omarHome);
        // The newly signed-in account is listed first.
        assertEquals(List.of("Omar Haddad", "Amina Saleh"), rows(accounts));
        RecyclerView rv = accounts.findViewById(R.id.accounts_rv);
        rv.getChildAt(0).performClick();
        AppHost.idle();
        // Tapping the current account's row raises no dialog, or leaves none showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        rv.getChildAt(1).performClick();
        AppHost.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Tapping the other row asks for confirmation, with that account's name in the title.
        assertEquals("Switch to the account Amina Saleh?", ((TextView) ask.findViewById(R.id.title_text)).getText().toString());
        ask.findViewById(R.id.confirm_button).performClick();
        // A fixed copy of the screen for the lambda below, which cannot capture accounts because
        // that variable is reassigned.
        Activity from = accounts;
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity aminaHome = AppHost.next(accounts);
        assertTrue(aminaHome instanceof Main2Activity);
        assertEquals("Welcome Amina Saleh", text(aminaHome, R.id.tv_name));

        // back to Amina on top; Omar is removed by a swipe
        accounts = accounts(aminaHome);
        // After the switch the order flips, and the now-current account is on top.
        assertEquals(List.of("Amina Saleh", "Omar Haddad"), rows(accounts));
        rv = accounts.findViewById(R.id.accounts_rv);
        swipeRight(rv.getChildAt(0));
        // Swiping the current account's row brings up no removal prompt: the latest dialog is
        // still the earlier switch prompt, or it is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == ask || !ShadowDialog.getLatestDialog().isShowing());
        swipeRight(rv.getChildAt(1));
        Dialog remove = ShadowDialog.getLatestDialog();
        assertEquals("Remove the account Omar Haddad from this device?", ((TextView) remove.findViewById(R.id.title_text)).getText().toString());
        remove.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
        // Confirming removes the row, and the saved-account store holds one entry.
        assertEquals(List.of("Amina Saleh"), rows(accounts));
        assertEquals(1, com.fenravo.fenravo.Utils.AccountPreference.getSavedAccounts().size());
    }
}
