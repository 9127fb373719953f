/*
 * Tests the dependents tab of the home screen under Robolectric, against a stub server started
 * once for the class. Each test first calls manager, which makes a fresh signed-in account with
 * dependents created through the API and stores that account's access token in the static token
 * field. The API helpers read that field, so manager must run before them in every test. Tests
 * click through the screens, wait on AppHost, and then check both what the screens show and what
 * the server holds. A screen opened for a result is taken with started and handed back with back,
 * in that order.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.dependents.AddBalanceToDependentActivity;
import com.fenravo.fenravo.view.dependents.AddDependentProfileActivity;
import com.fenravo.fenravo.view.dependents.ChangePasswordDialog;
import com.fenravo.fenravo.view.dependents.DependentProfileActivity;
import com.fenravo.fenravo.view.dependents.EditDependentProfileActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dependents tab: list, add, profile and edit, and moving minutes to and from dependents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DependentsTest {

    /**
     * Runs once before any test in the class; tests then read and change the stub's state through
     * Students and direct StubServer calls.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    // ---- helpers

    private static String token;

    /** A new manager signed in on the app, with the given dependents made through the API; answers their ids. */
    private static String[] manager(String name, String... dependents) throws Exception {
        // A fresh account on each call keeps tests from seeing each other's dependents; the token
        // from its sign-in replaces whatever an earlier test stored.
        String email = Students.signUp(name);
        ResponseModel r = Students.signIn(email, "secret123");
        token = r.getaccessToken();
        String[] ids = new String[dependents.length];
        for (int i = 0; i < dependents.length; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("fullName", dependents[i]);
            b.addProperty("username", userName(dependents[i]));
            b.addProperty("password", "secret123");
            b.addProperty("gender", "boy");
            // Every dependent gets password secret123 and gender boy; ids are read from the
            // student object of each reply, so they follow the order of the names given.
            ids[i] = Students.api(token, "POST", "create-dependent", b.toString()).getAsJsonObject("student").get("id").getAsString();
        }
        return ids;
    }

    private static String userName(String name) {
        // Lowercases the name, turns spaces into underscores and appends System.nanoTime in base
        // 36, so repeated runs against the same server get a new user name each time.
        return name.toLowerCase().replace(' ', '_') + Long.toString(System.nanoTime(), 36);
    }

    private static Activity dependentsTab() {
        // Clicking the navigation item and then idling lets the tab attach and start loading
        // before callers look up its views.
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        home.findViewById(R.id.navigation_dependents).performClick();
        AppHost.idle();
        return home;
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.dependents);
        // row searches only attached children, so the wait needs every row laid out as well as
        // counted, not just the adapter's count.
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
        return rv;
    }

    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // Matches the exact full-name text; when no row matches it throws an AssertionError
            // rather than returning null.
            if (((TextView) v.findViewById(R.id.tv_name)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the options menu of the tab and picks an item, as a finger would. */
    private static void option(Activity a, String title) {
        a.findViewById(R.id.options).performClick();
        AppHost.idle();
        // The options menu shows as a PopupWindow, so it is read from the application's shadow as
        // the latest popup after the click.
        PopupWindow popup = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // A null view is enough here; the position and the adapter's id reach the list's
                // click listener as a tap would deliver them.
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView under v, or null when the tree has
        // none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static void confirmDialog() {
        // Takes whichever dialog showed last, so it must come straight after the action that opens
        // the confirm dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
    }

    private static int dependentsOnServer() throws Exception {
        // Reads totalDependents from the server with the current manager's token, independent of
        // what the list shows.
        return Students.api(token, "POST", "get-all-dependents", "{}").get("totalDependents").getAsInt();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts what the caller started for a result; {@link #back} hands the result back. */
    private static ShadowActivity.IntentForResult started(Activity caller) {
        // Consumes the next start queued for a result, so each call returns the next one; it
        // asserts that one was queued.
        ShadowActivity.IntentForResult f = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(f);
        return f;
    }

    private static void back(Activity caller, ShadowActivity.IntentForResult f, Activity callee) {
        // The callee must already be finishing; its result code and intent are delivered to the
        // caller, and idling then lets the caller react, for example by reloading.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(f.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppHost.idle();
    }

    // ---- job 1: list, select, delete

    @Test
    public void listShowsDependentsWithMinutesAndDeletesTheSelectedOrOne() throws Exception {
        // ids follow the given order, so ids[0] is the first dependent and only that one receives
        // 30 minutes.
        String[] ids = manager("Layla Manager", "Omar Son", "Sara Daughter", "Ali Son");
        Students.giveMinutes(ids[0], 30);
        Activity home = dependentsTab();
        RecyclerView rv = list(home, 3);
        // 30 given minutes read as 30:00 both remaining and in total on that row, and the tab's
        // total reads 30:00 as well.
        assertEquals("Remaining 30:00 minutes from 30:00", ((TextView) row(rv, "Omar Son").findViewById(R.id.balance)).getText().toString());
        assertEquals("30:00", text(home, R.id.tv_minutes));

        ((CheckBox) row(rv, "Sara Daughter").findViewById(R.id.select)).performClick();
        ((CheckBox) row(rv, "Ali Son").findViewById(R.id.select)).performClick();
        // Two of the three rows ticked reads as 2/3.
        assertEquals("2/3", text(home, R.id.selected_count_tv));
        option(home, "Delete");
        confirmDialog();
        list(home, 1);
        assertEquals(1, dependentsOnServer());

        // The row's own delete button acts on that row alone, again through the confirm dialog.
        row(rv, "Omar Son").findViewById(R.id.delete).performClick();
        confirmDialog();
        list(home, 0);
        AppHost.waitFor(() -> home.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(0, dependentsOnServer());
        // the deleted dependent's minutes went back to the manager
        assertEquals(30, Students.api(token, "POST", "get-student-duration", "{}").get("remainingMinitues").getAsInt());
    }

    @Test
    public void deleteWithoutSelectionIsRefused() throws Exception {
        // A manager with one dependent and no rows ticked.
        manager("Huda Manager", "Zaid Son");
        Activity home = dependentsTab();
        list(home, 1);
        option(home, "Delete");
        // With nothing selected, Delete only shows a toast, and the server keeps its one
        // dependent.
        assertEquals("No dependent is selected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dependentsOnServer());
    }

    @Test
    public void aSecondPageOfDependentsFollowsTheFirst() throws Exception {
        // 21 dependents are one more than the page size of 20, so the 21st must come on a second
        // page.
        String[] kids = new String[21];
        for (int i = 0; i < kids.length; i++) kids[i] = "Kid " + (i + 1);
        manager("Large Family", kids);
        // Asks the server for page index 1 of size 20 to learn which name belongs at position 20,
        // whatever order the server sorts in.
        String onPage2 = Students.api(token, "POST", "get-all-dependents", "{\"pageIndex\":\"1\",\"pageSize\":20}")
                .getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("dependent").get("fullName").getAsString();
        Activity home = dependentsTab();
        RecyclerView rv = home.findViewById(R.id.dependents);
        // The first page brings 20 rows; scrolling to the last of them, position 19, should fetch
        // the next page and raise the count to 21.
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 20);
        rv.scrollToPosition(19);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20);
        AppHost.idle();
        assertEquals(onPage2, ((TextView) rv.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    // ---- job 2: add a dependent

    private static Activity addScreen(Activity home) {
        home.findViewById(R.id.add_new_dependent).performClick();
        // Opens the add screen from the queued intent without keeping it for a result; used where
        // the test never returns to home.
        return AppHost.start(started(home).intent);
    }

    private static void fill(Activity add, String name, String user, String password, int type) {
        ((EditText) add.findViewById(R.id.et_fullname)).setText(name);
        ((EditText) add.findViewById(R.id.et_username)).setText(user);
        ((EditText) add.findViewById(R.id.et_password)).setText(password);
        // type is the view id of a type button, or 0 to leave the type unchosen; confirm is
        // clicked last, so each call submits once.
        if (type != 0) add.findViewById(type).performClick();
        add.findViewById(R.id.iv_confirm).performClick();
    }

    @Test
    public void addedDependentShowsInTheListAndSignsInWithItsUserName() throws Exception {
        // No dependents, so the list starts empty.
        manager("Nour Manager");
        Activity home = dependentsTab();
        list(home, 0);
        home.findViewById(R.id.add_new_dependent).performClick();
        ShadowActivity.IntentForResult f = started(home);
        Activity add = AppHost.start(f.intent);
        assertTrue(add instanceof AddDependentProfileActivity);
        String user = userName("yusuf");
        fill(add, "Yusuf Son", user, "kidpass123", R.id.boy_rb);
        // Saving goes to the server first, so the test waits for the screen to finish before
        // handing its result back.
        AppHost.waitFor(add::isFinishing);
        back(home, f, add);
        RecyclerView rv = list(home, 1);
        assertNotNull(row(rv, "Yusuf Son"));

        // The new dependent signs in with the typed user name and password, and the server kept
        // the boy type that was chosen.
        ResponseModel r = Students.signIn(user, "kidpass123");
        assertEquals(200, r.getStatusCode());
        assertEquals("boy", r.getStudent().getGender());
    }

    @Test
    public void addDependentRefusesAShortPasswordMissingTypeAndATakenUserName() throws Exception {
        manager("Reem Manager", "Taken Name");
        Activity home = dependentsTab();
        list(home, 1);
        Activity add = addScreen(home);
        String user = userName("hasan");

        // A five-character password fails the eight-character minimum, and that error shows on the
        // password's layout.
        fill(add, "Hasan Son", user, "short", 0);
        assertEquals("The password must have at least 8 characters",
                String.valueOf(((TextInputLayout) add.findViewById(R.id.textInputLayout2)).getError()));
        // With a valid password and type 0, the type error shows and the screen stays open.
        fill(add, "Hasan Son", user, "longenough1", 0);
        assertEquals("Please choose the type", text(add, R.id.type_error_tv));
        AppHost.idle();
        assertFalse(add.isFinishing());

        // The taken name is read from the server's first dependent, so the check does not depend
        // on how userName builds names.
        String taken = Students.api(token, "POST", "get-all-dependents", "{}").getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonObject("dependent").get("userName").getAsString();
        fill(add, "Hasan Son", taken, "longenough1", R.id.boy_rb);
        // The refusal arrives after the request, hence the wait; the screen stays open and no
        // second dependent exists.
        AppHost.waitFor(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(1, dependentsOnServer());
    }

    // ---- job 3: profile, edit, password

    @Test
    public void profileShowsMinutesAndEditChangesNameAndPasswordForTheNextSignIn() throws Exception {
        String[] ids = manager("Maha Manager", "Khalid Son");
        Students.giveMinutes(ids[0], 15);
        // The dependent's user name is used to get its token for the call and later for the
        // sign-in checks.
        String user = Students.server("id", ids[0]).get("userName").getAsString();
        // One call by the dependent uses a minute, so 15 given minutes show as 14:00 and the log
        // shows one session.
        call(Students.token(user));
        Activity home = dependentsTab();
        RecyclerView rv = list(home, 1);
        row(rv, "Khalid Son").performClick();
        ShadowActivity.IntentForResult fp = started(home);
        Activity profile = AppHost.start(fp.intent);
        assertTrue(profile instanceof DependentProfileActivity);
        assertEquals("14:00", text(profile, R.id.tv_minutes));
        RecyclerView sessions = profile.findViewById(R.id.rv_call_log);
        AppHost.waitFor(() -> sessions.getAdapter().getItemCount() == 1 && sessions.getChildCount() == 1);
        assertEquals("Yusuf Karim", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_teacher_name)).getText().toString());
        // Deleting the session on the profile also removes it on the server, checked with the
        // manager's token through get-sessions-log.
        sessions.getChildAt(0).findViewById(R.id.iv_delete_session).performClick();
        AppHost.waitFor(() -> sessions.getAdapter().getItemCount() == 0);
        assertEquals(0, Students.api(token, "POST", "get-sessions-log", "{\"studentId\":\"" + ids[0] + "\"}").getAsJsonArray("items").size());

        profile.findViewById(R.id.btn_edit_profile).performClick();
        ShadowActivity.IntentForResult fe = started(profile);
        Activity edit = AppHost.start(fe.intent);
        assertTrue(edit instanceof EditDependentProfileActivity);
        assertEquals("Khalid Son", text(edit, R.id.et_fullname));

        edit.findViewById(R.id.btn_change_password).performClick();
        ShadowActivity.IntentForResult fc = started(edit);
        Activity dialog = AppHost.start(fc.intent);
        assertTrue(dialog instanceof ChangePasswordDialog);
        ((EditText) dialog.findViewById(R.id.et_password)).setText("newpass123");
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("newpass123");
        // Both fields match at ten characters, so save is enabled.
        assertTrue(dialog.findViewById(R.id.btn_save).isEnabled());
        dialog.findViewById(R.id.btn_save).performClick();
        // Results pass back one step at a time: dialog to edit, edit to profile, profile to home,
        // each screen finishing before it is handed back.
        back(edit, fc, dialog);

        ((EditText) edit.findViewById(R.id.et_fullname)).setText("Khalid Ahmad");
        edit.findViewById(R.id.iv_confirm).performClick();
        AppHost.waitFor(edit::isFinishing);
        back(profile, fe, edit);
        // Back on the profile finishes it, so its result can reach home, which then shows the
        // edited name.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        back(home, fp, profile);
        rv = list(home, 1);
        assertNotNull(row(rv, "Khalid Ahmad"));

        // After the edit, the old password fails with 404 and the new one signs in.
        assertEquals(404, Students.signIn(user, "secret123").getStatusCode());
        assertEquals(200, Students.signIn(user, "newpass123").getStatusCode());
    }

    /** The dependent talks a minute with a teacher (t5), who then goes offline again. */
    private static void call(String dependentToken) throws Exception {
        // Marks teacher t5 online, creates the call with the dependent's token, and then accepts
        // it through a stub-only route using the returned cid.
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t5\",\"status\":\"online\"}");
        JsonObject r = Students.api(dependentToken, "POST", "create-call-log", "{\"teacherId\":\"t5\"}");
        String callId = r.getAsJsonObject("call").get("cid").getAsString();
        StubServer.call("POST", "_stub/call-accept", "{\"callId\":\"" + callId + "\"}");
        Thread.sleep(1000); // a call of a second or more takes its minute
        StubServer.call("POST", "_stub/call-end", "{\"callId\":\"" + callId + "\"}");
        // Ends with t5 offline, so later tests do not find the teacher online because of this one.
        StubServer.call("POST", "_stub/teacher-status", "{\"teacherId\":\"t5\",\"status\":\"offline\"}");
    }

    @Test
    public void changePasswordKeepsSaveOffUntilBothFieldsMatchAndHaveEightCharacters() throws Exception {
        // Started on its own with no extras, so only the dialog's field checks are tested.
        Activity dialog = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), ChangePasswordDialog.class));
        EditText p = dialog.findViewById(R.id.et_password);
        EditText c = dialog.findViewById(R.id.et_confirm_password);
        // Save needs both rules at once: matching five-character entries stay off, as do
        // mismatched ten-character ones.
        p.setText("short");
        c.setText("short");
        assertFalse(dialog.findViewById(R.id.btn_save).isEnabled());
        p.setText("longenough1");
        c.setText("longenough2");
        assertFalse(dialog.findViewById(R.id.btn_save).isEnabled());
        c.setText("longenough1");
        assertTrue(dialog.findViewById(R.id.btn_save).isEnabled());
    }

    // ---- job 4: move minutes to dependents and back

    private static Activity addBalance(Activity home, String pickPackage, String minutes) {
        option(home, "Add balance");
        // Add balance starts a plain activity, not one for a result, so the next started intent is
        // read instead.
        Intent i = shadowOf(home).getNextStartedActivity();
        Activity a = AppHost.start(i);
        assertTrue(a instanceof AddBalanceToDependentActivity);
        Spinner s = a.findViewById(R.id.packages);
        // Waits for more than one entry, since the list also holds a Select a package entry that
        // the refusal test picks by its text.
        AppHost.waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
        for (int k = 0; k < s.getAdapter().getCount(); k++) {
            // Entries match by the start of their shown text; the loop does not stop on a match,
            // so the last matching entry ends up selected.
            if (((TextView) s.getAdapter().getView(k, null, s)).getText().toString().startsWith(pickPackage)) {
                s.setSelection(k);
                AppHost.idle();
            }
        }
        ((EditText) a.findViewById(R.id.added_minutes)).setText(minutes);
        // Validation errors show on this same screen, which stays open when refused.
        a.findViewById(R.id.add).performClick();
        AppHost.idle();
        return a;
    }

    private static float minutes(String id) throws Exception {
        // Reads remainingMinutes as a float from the stub server's record for the given id.
        return Students.server("id", id).get("remainingMinutes").getAsFloat();
    }

    @Test
    public void minutesMoveFromTheChosenPackageToTheSelectedDependentsAndBack() throws Exception {
        String[] ids = manager("Samira Manager", "Adam Son", "Mariam Daughter");
        // The manager's own id is the parent field of a dependent's record, and the 100 minutes go
        // to the manager.
        String me = Students.server("id", ids[0]).get("parent").getAsString();
        Students.giveMinutes(me, 100);
        // an unlimited package bought with a full promo code comes first in the list yet is never offered
        JsonObject b = new JsonObject();
        b.addProperty("packageId", "p4");
        b.addProperty("promoCode", "UNLIMITED-GIFT");
        // Status 201 confirms the checkout of package p4 with the promo code, which adds the
        // unlimited package to the manager's list.
        assertEquals(201, Students.api(token, "POST", "checkout", b.toString()).get("statusCode").getAsInt());

        Activity home = dependentsTab();
        RecyclerView rv = list(home, 2);
        option(home, "Select all");
        assertEquals("2/2", text(home, R.id.selected_count_tv));
        // 40 minutes from the 100-minute package, split over the two selected dependents, gives 20
        // each.
        Activity add = addBalance(home, "100.0 minutes", "40");
        AppHost.waitFor(add::isFinishing);
        // On success, the add screen starts the home activity as it finishes.
        assertTrue(shadowOf(add).getNextStartedActivity().getComponent().getClassName().endsWith("Main2Activity"));
        assertEquals(20f, minutes(ids[0]), 0.01);
        assertEquals(20f, minutes(ids[1]), 0.01);
        JsonArray pk = Students.api(token, "GET", "get-current-packages", null).getAsJsonArray("items");
        for (int i = 0; i < pk.size(); i++) {
            JsonObject p = pk.get(i).getAsJsonObject();
            // Each limited package shows the 40 moved minutes as consumed; unlimited packages are
            // skipped.
            if (!p.get("isUnlimited").getAsBoolean()) assertEquals(40f, p.get("consumedMinutes").getAsFloat(), 0.01);
        }

        // A new home activity is started so the list loads the new balances.
        home = dependentsTab();
        rv = list(home, 2);
        ((CheckBox) row(rv, "Adam Son").findViewById(R.id.select)).performClick();
        // Taking balance back from the first dependent alone empties that one, while the second
        // keeps its 20.
        option(home, "Take balance back");
        confirmDialog();
        AppHost.waitFor(() -> minutesOrZero(ids[0]) == 0f);
        assertEquals(20f, minutes(ids[1]), 0.01);
    }

    /**
     * Wraps minutes for use inside the waitFor lambda, turning any exception into an
     * AssertionError.
     */
    private static float minutesOrZero(String id) {
        try {
            return minutes(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void moreMinutesThanThePackageHoldsOrNoPackageIsRefused() throws Exception {
        String[] ids = manager("Dalia Manager", "Tariq Son");
        String me = Students.server("id", ids[0]).get("parent").getAsString();
        // The manager holds 10 minutes and the dependent none.
        Students.giveMinutes(me, 10);
        Activity home = dependentsTab();
        RecyclerView rv = list(home, 1);
        ((CheckBox) row(rv, "Tariq Son").findViewById(R.id.select)).performClick();

        // Picking the prompt entry leaves no package chosen, so Add is refused with a toast.
        Activity add = addBalance(home, "Select a package", "5");
        assertEquals("Please select a package", ShadowToast.getTextOfLatestToast());
        // 11 is one more than the 10 minutes the package holds; the error shows on the amount
        // field and the screen stays open.
        add = addBalance(home, "10.0 minutes", "11");
        assertEquals("The minutes exceed your balance", String.valueOf(((EditText) add.findViewById(R.id.added_minutes)).getError()));
        assertFalse(add.isFinishing());
        // a lone decimal point is no amount, neither on Add nor once typing pauses
        add = addBalance(home, "10.0 minutes", ".");
        EditText typed = add.findViewById(R.id.added_minutes);
        assertEquals("Enter a valid number of minutes", String.valueOf(typed.getError()));
        // Clearing the error and waiting, with no click, shows that the check also runs on its own
        // after typing.
        typed.setError(null);
        AppHost.waitFor(() -> typed.getError() != null);
        assertEquals("Enter a valid number of minutes", String.valueOf(typed.getError()));
        assertFalse(add.isFinishing());
        // None of the refused attempts moved minutes: the dependent has 0 and the manager still
        // has 10.
        assertEquals(0f, minutes(ids[0]), 0.01);
        assertEquals(10f, minutes(me), 0.01);
    }
}
