/*
 * Drives the send-minutes screen end to end against the stub server started once for the class.
 * sender creates a student holding 100 minutes and signs them in, and transferScreen opens the
 * screen from the home side menu. minutes, add and confirm then fill step one, step two and the
 * confirmation dialog. Each test reads balances back from the server through left, so every
 * expected number is counted from that starting 100. E-mails and phones that must be new are built
 * from System.nanoTime, so reruns against the same server do not collide.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.SideMenuItem;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending minutes to friends and giving them as a scholarship. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransferTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** A new student with 100 transferred minutes, signed in on the app; answers the e-mail. */
    private static String sender(String name) throws Exception {
        String email = Students.signUp(name);
        // The server record is looked up by e-mail only to get the id that giveMinutes needs.
        // Sign-in then uses secret123, the password Students.signUp is relied on to set.
        Students.giveMinutes(Students.server("email", email).get("id").getAsString(), 100);
        Students.signIn(email, "secret123");
        return email;
    }

    private static Activity transferScreen() {
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ExpandableListView menu = home.findViewById(R.id.navigation_expanded_lv);
        // Searches the groups by title instead of a fixed position, so reordering the menu does
        // not break the test. If no title matches, nothing is clicked, no activity is queued and
        // the test fails in the next steps.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((SideMenuItem) menu.getExpandableListAdapter().getGroup(i)).getTitle().equals("Send minutes to a friend")) {
                menu.performItemClick(null, i, i);
            }
        }
        Activity t = AppHost.start(shadowOf(home).getNextStartedActivity());
        assertTrue(t instanceof TransferBalanceActivity);
        Spinner sp = t.findViewById(R.id.sp_packages);
        // The packages load asynchronously. Two entries are awaited because minutes selects
        // position 1, and position 0 counts as no package, as the "Select a package" check in
        // stepOneNeedsAPackageAndMinutes shows.
        AppHost.waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == 2);
        return t;
    }

    private static void minutes(Activity t, String m) {
        Spinner sp = t.findViewById(R.id.sp_packages);
        sp.setSelection(1);
        // Lets the selection callback queued on the main looper run, so the chosen package is in
        // effect before the minutes are typed.
        AppHost.idle();
        ((EditText) t.findViewById(R.id.et_minutes)).setText(m);
    }

    private static void add(Activity t, int type, String value, int rows) {
        t.findViewById(type).performClick();
        ((EditText) t.findViewById(R.id.et_search_value)).setText(value);
        t.findViewById(R.id.btn_add_transferee).performClick();
        RecyclerView rv = t.findViewById(R.id.rv_transferees);
        // Waits on both the adapter count and the laid-out child count, because callers read rows
        // through getChildAt, which only sees views already laid out.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm_button).performClick();
    }

    private static float left(String email) throws Exception {
        return Students.server("email", email).get("remainingMinutes").getAsFloat();
    }

    @Test
    public void minutesGoToFriendsFoundByEmailPhoneAndToAnAddressThatSignsUpLater() throws Exception {
        String me = sender("Fadi Sender");
        String byEmail = Students.signUp("Friend Mail");
        String byPhone = Students.signUp("Friend Phone");
        String phone = Students.server("email", byPhone).get("phone").getAsString();
        String later = "later" + System.nanoTime() + "@test.example";

        Activity t = transferScreen();
        minutes(t, "10");
        assertEquals("Available minutes: 100:00", ((TextView) t.findViewById(R.id.tv_available_minutes)).getText().toString());
        ((EditText) t.findViewById(R.id.comment_et)).setText("For your lessons");
        t.findViewById(R.id.btn_continue_transfer).performClick();
        AppHost.waitFor(() -> t.findViewById(R.id.btn_add_transferee) != null);

        add(t, R.id.rb_search_email, byEmail, 1);
        add(t, R.id.rb_search_phone, phone, 2);
        // An address no account has yet still becomes a row, shown by the address itself, as
        // checked below.
        add(t, R.id.rb_search_email, later, 3);
        RecyclerView rv = t.findViewById(R.id.rv_transferees);
        assertEquals("Friend Mail", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(later, ((TextView) rv.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        t.findViewById(R.id.btn_transfer).performClick();
        confirm();
        AppHost.waitFor(t::isFinishing);
        assertEquals(Main2Activity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // Three recipients at 10 minutes each leave 100 - 3 × 10 = 70 to the sender, although only
        // two of them have accounts.
        assertEquals(70f, left(me), 0.01);
        assertEquals(10f, left(byEmail), 0.01);
        assertEquals(10f, left(byPhone), 0.01);

        JsonObject b = new JsonObject();
        b.addProperty("fullName", "Late Friend");
        b.addProperty("email", later);
        // The last eight digits of nanoTime are zero-padded to eight, so a remainder of 4321 gives
        // +966800004321.
        b.addProperty("phone", "+9668" + String.format("%08d", System.nanoTime() % 100000000L));
        b.addProperty("password", "secret123");
        StubServer.call("POST", "student-sign-up", b.toString());
        // The 10 minutes held for this address reach the account created after the transfer.
        assertEquals(10f, left(later), 0.01);
    }

    @Test
    public void minutesGivenAsAScholarshipLeaveTheSender() throws Exception {
        String me = sender("Ghada Giver");
        Activity t = transferScreen();
        minutes(t, "25");
        t.findViewById(R.id.btn_scholarship).performClick();
        confirm();
        AppHost.waitFor(t::isFinishing);
        // A scholarship has no recipients, so the 25 minutes simply leave the sender: 100 - 25 =
        // 75.
        assertEquals(75f, left(me), 0.01);
    }

    @Test
    public void stepOneNeedsAPackageAndMinutes() throws Exception {
        String me = sender("Hani Careful");
        Activity t = transferScreen();
        t.findViewById(R.id.btn_continue_transfer).performClick();
        assertEquals("Select a package", ShadowToast.getTextOfLatestToast());
        minutes(t, "");
        t.findViewById(R.id.btn_scholarship).performClick();
        assertEquals("Enter a valid number of minutes", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no amount either
        ((EditText) t.findViewById(R.id.et_minutes)).setText(".");
        t.findViewById(R.id.btn_continue_transfer).performClick();
        assertEquals("Enter a valid number of minutes", ShadowToast.getTextOfLatestToast());
        // more than the package holds is cut to what it holds once typing pauses
        EditText field = t.findViewById(R.id.et_minutes);
        field.setText("150");
        // Waits because the cap is applied only after typing pauses. The field then holds the
        // package total written as a float, 100.0, not the typed 150.
        AppHost.waitFor(() -> field.getText().toString().equals("100.0"));
        assertEquals("The minutes exceed your balance", ShadowToast.getTextOfLatestToast());
        assertFalse(t.isFinishing());
        // None of the refusals sent anything, so the balance stays 100.
        assertEquals(100f, left(me), 0.01);
    }

    @Test
    public void stepTwoRefusesNoRecipientsTheSameRecipientTwiceOneselfAndAnUnknownUserName() throws Exception {
        String me = sender("Iman Picky");
        String friend = Students.signUp("Friend Once");
        Activity t = transferScreen();
        minutes(t, "10");
        t.findViewById(R.id.btn_continue_transfer).performClick();
        AppHost.waitFor(() -> t.findViewById(R.id.btn_add_transferee) != null);

        // The empty-list toast appears synchronously, so it is asserted at once, while the later
        // lookups need waitFor.
        t.findViewById(R.id.btn_transfer).performClick();
        assertEquals("Add at least one recipient", ShadowToast.getTextOfLatestToast());
        add(t, R.id.rb_search_email, friend, 1);
        ((EditText) t.findViewById(R.id.et_search_value)).setText(friend);
        t.findViewById(R.id.btn_add_transferee).performClick();
        AppHost.waitFor(() -> "This student is already on the list".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) t.findViewById(R.id.et_search_value)).setText(me);
        t.findViewById(R.id.btn_add_transferee).performClick();
        AppHost.waitFor(() -> "Not allowed".equals(ShadowToast.getTextOfLatestToast()));
        t.findViewById(R.id.rb_search_username).performClick();
        ((EditText) t.findViewById(R.id.et_search_value)).setText("nobody_" + System.nanoTime());
        t.findViewById(R.id.btn_add_transferee).performClick();
        AppHost.waitFor(() -> "Not registered yet; the minutes wait for the sign-up".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike an unknown e-mail in the first test, the unknown user name only gives the toast
        // and adds no row, so the list still holds the one friend.
        assertEquals(1, ((RecyclerView) t.findViewById(R.id.rv_transferees)).getAdapter().getItemCount());
        assertEquals(100f, left(me), 0.01);
    }
}
