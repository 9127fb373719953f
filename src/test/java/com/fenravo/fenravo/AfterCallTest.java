/*
 * Runs the after-call flows against the stub server. One test seeds a past call awaiting review
 * and lets the home screen open the rating screen by itself. It checks that saving needs stars,
 * picks a reason, writes a comment and confirms a category in the follow-up dialog, then asks the
 * server whether the review was stored and the pending review cleared. The other test seeds two
 * past calls, opens the sessions tab, checks the order and durations shown, plays a recording
 * through a shadowed media player and deletes one session. It then reopens home to confirm the
 * deletion was kept.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.teachers.TeacherEvaluationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.potyvideo.library.AndExoPlayerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** After a call: rating the teacher, and the history of past sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AfterCallTest {

    /**
     * Starts the stub server once for the class. Its return value is used below as the base
     * address for recordings.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void english() {
        // Borrows CallTeacherTest's setup for the language, so the English texts checked here
        // match.
        new CallTeacherTest().english();
    }

    @Test
    public void pendingReviewAtHomeOpensTheRatingWhichNeedsStarsAndIsKept() throws Exception {
        CallTeacherTest.signIn("calls-review@test.example");
        // Signs in a user reserved for this test and records a past call with teacher t2, which
        // leaves a review pending.
        CallTeacherTest.pastCall("t2", 1);

        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        // The wait checks both that home started an activity and that it is
        // TeacherEvaluationActivity, since home opens the rating screen with no tap.
        AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && TeacherEvaluationActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        Activity rate = AppHost.next(home);
        assertEquals("Fatima Noor", ((TextView) rate.findViewById(R.id.tv_teacher_name)).getText().toString());

        rate.findViewById(R.id.btn_save).performClick();
        // Saving with no stars only shows this toast.
        assertEquals("Please rate the teacher", ShadowToast.getTextOfLatestToast());

        ((MaterialRatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        AppHost.idle();
        RecyclerView reasons = rate.findViewById(R.id.rv_likes);
        // Setting five stars shows the reasons for that level, two of them here, once the looper
        // has idled.
        assertEquals(2, reasons.getChildCount());
        CheckBox patient = reasons.getChildAt(1).findViewById(R.id.checkbox_item_cb);
        assertEquals("Very patient", patient.getText().toString());
        patient.performClick();
        ((EditText) rate.findViewById(R.id.et_comment)).setText("Clear and kind");
        rate.findViewById(R.id.btn_save).performClick();

        // After saving, the categories dialog appears once the teacher's categories arrive. The
        // wait checks that the dialog holds the chip group.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cg_categories) != null);
        ChipGroup categories = ShadowDialog.getLatestDialog().findViewById(R.id.cg_categories);
        Chip tajweed = (Chip) categories.getChildAt(0);
        assertEquals("Tajweed", tajweed.getText().toString());
        tajweed.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_but).performClick();
        // Confirming the dialog finishes the rating screen and starts the home screen.
        AppHost.waitFor(rate::isFinishing);
        assertEquals(Main2Activity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());

        String reviews = CallTeacherTest.api("POST", "students-reviews", "{\"teacherId\":\"t2\"}");
        // The review read back from the server must carry the comment and the rate sent as the
        // string "5". After that, the pending review must hold no call.
        assertTrue(reviews, reviews.contains("\"comment\":\"Clear and kind\"") && reviews.contains("\"rate\":\"5\""));
        assertTrue(CallTeacherTest.api("GET", "get-pending-call-review", null).contains("\"call\":null"));
    }

    /** The id of the student's session at this place in the history, newest first. */
    static String sessionId(int index) throws Exception {
        // Reads the id straight from the server's sessions log, so the recording address can be
        // built to match what the player will ask for.
        return com.google.gson.JsonParser.parseString(CallTeacherTest.api("POST", "get-sessions-log", "{}")).getAsJsonObject()
                .getAsJsonArray("items").get(index).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void sessionHistoryListsPastCallsPlaysARecordingAndDeletesOne() throws Exception {
        CallTeacherTest.signIn("calls-sessions@test.example");
        CallTeacherTest.pastCall("t4", 2);
        CallTeacherTest.pastCall("t5", 1);

        Main2Activity home = (Main2Activity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.navigation_sessions);
        // Waits until the sessions tab's list exists and shows both calls.
        AppHost.waitFor(() -> home.findViewById(R.id.rv_call_log) != null
                && ((RecyclerView) home.findViewById(R.id.rv_call_log)).getChildCount() == 2);
        RecyclerView log = home.findViewById(R.id.rv_call_log);
        View latest = log.getChildAt(0);
        assertEquals("Yusuf Karim", ((TextView) latest.findViewById(R.id.tv_teacher_name)).getText().toString());
        String duration = ((TextView) latest.findViewById(R.id.tv_call_duration)).getText().toString();
        // The duration shows three two-digit fields, and only values from 00:00:01 to 00:00:09
        // pass.
        assertTrue(duration, duration.matches("00:00:0[1-9]"));
        assertEquals("Maryam Zaid", ((TextView) log.getChildAt(1).findViewById(R.id.tv_teacher_name)).getText().toString());

        AndExoPlayerView player = latest.findViewById(R.id.record_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        ImageButton play = (ImageButton) player.getChildAt(0);
        // The shadow media player plays only sources it has info for, so the recording address is
        // registered first, with a length of 60000 ms. The play button is the player view's first
        // child.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.start() + "static/record-" + sessionId(0) + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        play.performClick();
        AppHost.idle();
        // Playing swaps the button's drawable to the platform pause icon.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        latest.findViewById(R.id.iv_delete_session).performClick();
        AppHost.waitFor(() -> log.getChildCount() == 1);
        // Deleting the newest session leaves only the older one.
        assertEquals("Maryam Zaid", ((TextView) log.getChildAt(0).findViewById(R.id.tv_teacher_name)).getText().toString());

        // A new home screen loads the log from the server again, so a single row there shows the
        // deletion was stored.
        Main2Activity again = (Main2Activity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ((BottomNavigationView) again.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.navigation_sessions);
        AppHost.waitFor(() -> again.findViewById(R.id.rv_call_log) != null
                && ((RecyclerView) again.findViewById(R.id.rv_call_log)).getChildCount() == 1);
    }
}
