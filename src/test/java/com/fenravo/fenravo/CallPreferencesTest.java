/*
 * Checks the call-preferences screen, with a plan tab and a normal tab, as opened for a result
 * from the profile's session row. Tests create a student and a plan on the stub server, open the
 * profile, tap the row and start the requested screen themselves. After saving, they hand its
 * result code back to the profile with receiveResult, because the two activities are built
 * separately and the result is not delivered on its own. Each pass then checks the profile's
 * session label, the preference the server stored and, on reopening, which tab and which paths are
 * marked.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.view.plan.while_call.CallPreferencesActivity;
import com.fenravo.fenravo.view.plan.while_call.NormalCallFragment;
import com.fenravo.fenravo.view.plan.while_call.PlanFragment;
import com.fenravo.fenravo.view.studentProfile.ProfileActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Call preferences, opened from the session row of the profile: a plan session or a normal one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallPreferencesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // the plan tab selects position -1 (nothing yet) as a device does: its spinner keeps the first plan
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void fakeSpinner() {
        // Cleared after the class, so other test classes keep Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the profile's session row and returns the preferences screen once its tabs are there. */
    private static Activity open(Activity profile, ShadowActivity.IntentForResult[] started) {
        profile.findViewById(R.id.tv_session).performClick();
        // The row starts the screen for a result. The intent is kept in the caller's array so
        // saveAndComeBack can reply to the same request.
        started[0] = shadowOf(profile).getNextStartedActivityForResult();
        Activity prefs = AppHost.start(started[0].intent);
        assertTrue(prefs instanceof CallPreferencesActivity);
        TabLayout tabs = prefs.findViewById(R.id.tabs);
        // Tabs are added once the screen's data arrives; two tabs means the plan and normal tabs
        // are both there.
        AppHost.waitFor(() -> tabs.getTabCount() == 2);
        return prefs;
    }

    /** The path list of the tab shown (0 plans, 1 normal) once it has rows. */
    private static RecyclerView list(Activity prefs, int tab) {
        // Tab 0 expects PlanFragment; any other value expects NormalCallFragment.
        Class<?> shown = tab == 0 ? PlanFragment.class : NormalCallFragment.class;
        FragmentManager fm = ((FragmentActivity) prefs).getSupportFragmentManager();
        // Right after a tab is selected the container can still hold the previous tab's fragment,
        // so wait for the expected class.
        AppHost.waitFor(() -> shown.isInstance(fm.findFragmentById(R.id.call_preferences_container)));
        RecyclerView rv = fm.findFragmentById(R.id.call_preferences_container).getView().findViewById(R.id.rvReadingPath);
        // getChildAt in the tests indexes laid-out rows, which match adapter positions only while
        // the list is not scrolled.
        AppHost.waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    private static void saveAndComeBack(Activity profile, Activity prefs, ShadowActivity.IntentForResult started) {
        // Save sends to the server and then finishes the screen, so waiting on isFinishing covers
        // the reply.
        prefs.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(prefs::isFinishing);
        // Passes the screen's result code back to the profile as the system would, with no data,
        // and the profile then updates its session row.
        shadowOf(profile).receiveResult(started.intent, shadowOf(prefs).getResultCode(), null);
    }

    @Test
    public void aPlanPathThenANormalPathAreSavedRestoredAndShownInTheProfile() throws Exception {
        String email = Students.signUp("Maryam Adel");
        Students.signIn(email, "secret123");
        // A plan with one memorize path over surahs 113 and 114; the path's row names the first of
        // them as its start.
        CallTeacherTest.api("POST", "create-plan", "{\"title\":\"Last surahs\",\"usingSurah\":true,\"paths\":[{\"type\":\"memorize\","
                + "\"isUsingSurah\":true,\"surahArray\":[113,114],\"pagesPerSession\":1.0,\"order\":\"normal\"}]}");
        Activity profile = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), ProfileActivity.class));
        // A student with no saved choice shows Normal call.
        AppHost.waitFor(() -> text(profile, R.id.tv_session).equals("Normal call"));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];

        // a new student starts on the normal tab; the plan tab lists the plan's path
        Activity prefs = open(profile, started);
        TabLayout tabs = prefs.findViewById(R.id.tabs);
        // A new student opens on the normal tab, position 1.
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        RecyclerView paths = list(prefs, 0);
        assertEquals("Memorization and review", ((TextView) paths.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("From surah: Al-Falaq", ((TextView) paths.getChildAt(0).findViewById(R.id.from_surah_tv)).getText().toString());
        // Tapping the row marks the plan path; saving it turns the profile's row to Plan session.
        paths.getChildAt(0).performClick();
        saveAndComeBack(profile, prefs, started[0]);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> text(profile, R.id.tv_session).equals("Plan session"));

        // reopened: the plan tab with the path marked; now a recitation path read fast (hadr)
        prefs = open(profile, started);
        tabs = prefs.findViewById(R.id.tabs);
        // Reopening selects the plan tab because the saved preference is a plan one.
        assertEquals(0, tabs.getSelectedTabPosition());
        paths = list(prefs, 0);
        assertEquals(View.VISIBLE, paths.getChildAt(0).findViewById(R.id.checkImageView).getVisibility());
        tabs.getTabAt(1).select();
        paths = list(prefs, 1);
        // Row 1 of the normal list is the recitation path, and the speed-reading view picks the
        // fast reading type that the profile then shows.
        paths.getChildAt(1).performClick();
        prefs.findViewById(R.id.speedReading).performClick();
        saveAndComeBack(profile, prefs, started[0]);
        AppHost.waitFor(() -> text(profile, R.id.tv_session).equals("Normal call"));
        assertEquals(profile.getString(R.string.haider_speed_hreading), text(profile, R.id.tv_reading_type));
        JsonObject last = JsonParser.parseString(CallTeacherTest.api("POST", "get-call-preferences", "{}"))
                .getAsJsonObject().getAsJsonObject("studentLastNormalCallPreference");
        // Only the recitation path is kept as a normal path, and saving a normal choice leaves the
        // plan paths empty.
        assertEquals("[\"recitationCorrection\"]", last.get("normalPaths").toString());
        assertEquals("[]", last.get("planPaths").toString());

        // reopened on the normal tab with the recitation path and the reading type marked
        prefs = open(profile, started);
        assertEquals(1, ((TabLayout) prefs.findViewById(R.id.tabs)).getSelectedTabPosition());
        paths = list(prefs, 1);
        assertEquals(View.VISIBLE, paths.getChildAt(1).findViewById(R.id.checkImageView).getVisibility());
        // The saved reading type is marked again by its check view.
        assertEquals(View.VISIBLE, prefs.findViewById(R.id.checkSpeedReading).getVisibility());
    }

    @Test
    public void saveWithNothingChosenIsRefused() throws Exception {
        String email = Students.signUp("Reem Nasser");
        Students.signIn(email, "secret123");
        // a plan left without paths, beside the saved (empty) preference every student has
        CallTeacherTest.api("POST", "create-plan", "{\"title\":\"Emptied\",\"usingSurah\":true,\"paths\":[]}");
        AppHost.boot();
        // Built directly rather than from the profile, since only the refusal is checked and no
        // result is needed.
        ActivityController<CallPreferencesActivity> screen = Robolectric.buildActivity(CallPreferencesActivity.class).setup();
        AppHost.waitFor(() -> ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabCount() == 2);
        // a configuration change re-creates the screen, and the system its fragment
        screen.recreate();
        Activity prefs = screen.get();
        AppHost.waitFor(() -> ((TabLayout) prefs.findViewById(R.id.tabs)).getTabCount() == 2);
        ((TabLayout) prefs.findViewById(R.id.tabs)).getTabAt(0).select();
        FragmentManager fm = ((FragmentActivity) prefs).getSupportFragmentManager();
        AppHost.waitFor(() -> fm.findFragmentById(R.id.call_preferences_container) instanceof PlanFragment
                && fm.findFragmentById(R.id.call_preferences_container).getView() != null);
        AppHost.idle();
        ((TabLayout) prefs.findViewById(R.id.tabs)).getTabAt(1).select();
        list(prefs, 1);
        prefs.findViewById(R.id.btn_save).performClick();
        AppHost.idle();
        // With nothing chosen, save shows the plan-path message and keeps the screen open.
        assertEquals("Choose the plan path", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isFinishing());
        // The stored normal paths stay empty, so the refused save changed nothing on the server.
        assertEquals("[]", JsonParser.parseString(CallTeacherTest.api("POST", "get-call-preferences", "{}"))
                .getAsJsonObject().getAsJsonObject("studentLastNormalCallPreference").get("normalPaths").toString());
    }
}
