/*
 * Exercises a dependent moving to another manager's program against the stub server: helpers
 * create managers with dependents through the API, open the program screen from the home drawer
 * and page through the managers list to find a row by name. The single test signs in as a
 * dependent, picks the other manager, confirms, and checks the sign-out, the login screen, the
 * server's new parent link and that signing in again works.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.SideMenuItem;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.programs.ProgramsActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A dependent moves to another manager's program. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** A new manager with one dependent; answers { manager id, dependent user name }. */
    private static String[] managerWithDependent(String name) throws Exception {
        // The manager is signed up and its token fetched only to create the dependent through the
        // API.
        String email = Students.signUp(name);
        String token = Students.token(email);
        // A base-36 nanoTime suffix makes the dependent's user name unique across tests and runs,
        // e.g. "kid" followed by a few letters and digits.
        String user = "kid" + Long.toString(System.nanoTime(), 36);
        JsonObject b = new JsonObject();
        b.addProperty("fullName", name + " Kid");
        b.addProperty("username", user);
        b.addProperty("password", "secret123");
        b.addProperty("gender", "girl");
        Students.api(token, "POST", "create-dependent", b.toString());
        // The manager's id is read back from the server record, because the test later compares it
        // with the dependent's parent.
        return new String[]{Students.server("email", email).get("id").getAsString(), user};
    }

    private static Activity programs() {
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ExpandableListView menu = home.findViewById(R.id.navigation_expanded_lv);
        // Finds the side-menu group titled "Change program" by scanning every group, so the test
        // does not depend on its position.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((SideMenuItem) menu.getExpandableListAdapter().getGroup(i)).getTitle().equals("Change program")) {
                menu.performItemClick(null, i, i);
            }
        }
        Activity p = AppHost.start(shadowOf(home).getNextStartedActivity());
        assertTrue(p instanceof ProgramsActivity);
        return p;
    }

    /** Scrolls the managers list, page by page, until the named one shows; answers its row. */
    private static RadioButton manager(Activity p, String name) {
        RecyclerView rv = p.findViewById(R.id.rvDependentManagers);
        // The search gives up after 30 seconds of paging and fails with the manager's name.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppHost.waitFor(() -> rv.getAdapter().getItemCount() > 0);
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                // Rows are only bound once on screen, so each position is scrolled into view and
                // the main looper idled before its holder is read; a null holder is skipped.
                rv.scrollToPosition(i);
                AppHost.idle();
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (h != null && ((RadioButton) h.itemView.findViewById(R.id.rb_program)).getText().toString().equals(name)) {
                    return (RadioButton) h.itemView.findViewById(R.id.rb_program);
                }
            }
            int n = rv.getAdapter().getItemCount();
            // When the name is not among the loaded rows, the list is scrolled past its end to
            // make the screen load the next page, and the loop waits until the item count grows
            // beyond n before searching again.
            rv.scrollToPosition(n - 1);
            rv.scrollBy(0, 10000);
            AppHost.waitFor(() -> rv.getAdapter().getItemCount() > n);
        }
        throw new AssertionError("no manager " + name);
    }

    @Test
    public void aDependentMovesToTheChosenManagerAndSignsInAgain() throws Exception {
        String[] mine = managerWithDependent("Nabil Old");
        // A unique manager name lets the search find this manager among those left by earlier
        // tests.
        String wafa = "Wafa " + Long.toString(System.nanoTime(), 36);
        String[] other = managerWithDependent(wafa);
        // Signs in as the dependent by user name, so the program screen acts for the dependent.
        Students.signIn(mine[1], "secret123");

        Activity p = programs();
        p.findViewById(R.id.saveSessionPreferences).performClick();
        // Saving before any manager is chosen only shows this toast.
        assertEquals("Please choose one of the tracks to continue your reading progress", ShadowToast.getTextOfLatestToast());

        RadioButton row = manager(p, wafa);
        ((android.view.View) row.getParent()).performClick();
        // The row is looked up again after the click so the checked state is read from the
        // currently bound view.
        row = manager(p, wafa);
        assertTrue(row.isChecked());
        p.findViewById(R.id.saveSessionPreferences).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The result dialog is told apart from the confirm dialog by identity and by having an OK
        // button.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        // the progress shown while the change ran is gone once it has answered
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d != done) assertFalse(d.isShowing());
        }
        done.findViewById(R.id.btn_ok).performClick();

        // After OK the program screen finishes, the stored account is gone and the login screen
        // starts.
        assertTrue(p.isFinishing());
        assertNull(AccountPreference.getUser());
        Intent login = shadowOf(p).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The server now links the dependent to the other manager's id.
        assertEquals(other[0], Students.server("userName", mine[1]).get("parent").getAsString());
        // The logout request carries the token the switch revoked; its 401 clears the account off the main thread.
        AppHost.waitFor(() -> AccountPreference.getAccessToken().isEmpty());
        // Signing in again with the same user name and password succeeds, and the fresh account on
        // the phone carries the new parent.
        assertEquals(200, Students.signIn(mine[1], "secret123").getStatusCode());
        assertEquals(other[0], AccountPreference.getUser().getParent());
    }
}
