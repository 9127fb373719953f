/*
 * Checks the PlanEnums helpers that turn server values into localized labels, using the module's
 * real string resources through a Robolectric context. Unknown values give an empty string rather
 * than null. Path preference lists are joined with a comma after each known label. The
 * reading-type labels are checked again after path labels have been built, to show that building
 * them leaves the reading-type lookup unchanged.
 */
package com.fenravo.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlanEnumsTest {
    /**
     * The Robolectric application context, so getString reads the module's real resources.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Reads a label by resource id, to compare against the helpers' output.
     */
    private String s(int id) {
        return ctx.getString(id);
    }

    @Test
    public void serverValuesMapToLabels() {
        assertEquals(s(R.string.after_the_alarm), PlanEnums.ReplyTeacher(ctx, "after-alert"));
        assertEquals(s(R.string.Immediately_after_the_mistake), PlanEnums.ReplyTeacher(ctx, "after-mistake"));
        assertEquals(s(R.string.end_of_the_session), PlanEnums.ReplyTeacher(ctx, "end-of-session"));
        // An unknown reply setting gives "", as does the unknown session type below.
        assertEquals("", PlanEnums.ReplyTeacher(ctx, "never"));
        assertEquals(s(R.string.plan), PlanEnums.getSessionType(ctx, "plan"));
        assertEquals(s(R.string.normal_call), PlanEnums.getSessionType(ctx, "normal"));
        assertEquals("", PlanEnums.getSessionType(ctx, "group"));
    }

    @Test
    public void teacherListLabelsLeaveOutNonMatchingTeachersButTheFilterNamesThem() {
        assertEquals(s(R.string.TeacherPreferenceLabel_matchesYourPreferance),
                PlanEnums.getTeacherPreferanceFilterCategory(ctx, "matchesYourPreferance"));
        assertEquals(s(R.string.TeacherPreferenceLabel_closeEnoughToYourPreferance),
                PlanEnums.getTeacherPreferanceFilterCategory(ctx, "closeEnoughToYourPreferance"));
        // The list variant leaves doesntMatchesYourPreferance empty, while the filter variant
        // gives it a label, so the two methods are not interchangeable.
        assertEquals("", PlanEnums.getTeacherPreferanceFilterCategory(ctx, "doesntMatchesYourPreferance"));
        assertEquals(s(R.string.TeacherPreferenceLabel_doesntMatchesYourPreferance),
                PlanEnums.getTeacherPreferanceFilterCategoryFilter(ctx, "doesntMatchesYourPreferance"));
    }

    @Test
    public void pathPreferencesJoinKnownLabelsWithTrailingCommas() {
        // memorize has no label in this helper and is skipped, so five inputs give four labels.
        // Each label, the last one included, is followed by a comma. recitationCorrection maps to
        // the recitation label and readAndEjaza to Permit_and_read.
        assertEquals(s(R.string.indoctrination) + "," + s(R.string.Recite) + "," + s(R.string.recitation) + ","
                        + s(R.string.Permit_and_read) + ",",
                PlanEnums.getReadingPathLabels(ctx, Arrays.asList("initiation", "recite", "memorize",
                        "recitationCorrection", "readAndEjaza")));
        // An empty list gives the empty string. The single-string overload follows the same rules,
        // trailing comma included.
        assertEquals("", PlanEnums.getReadingPathLabels(ctx, new ArrayList<>()));
        assertEquals(s(R.string.recitation) + ",", PlanEnums.getReadingPathLabels(ctx, "recitationCorrection"));
        assertEquals("", PlanEnums.getReadingPathLabels(ctx, "memorize"));
    }

    @Test
    public void readingTypeLabelsStayAfterPathPreferencesWereShown() {
        assertEquals(s(R.string.intonation), PlanEnums.getReadingType(ctx, "tajweed"));
        assertEquals(s(R.string.recitatio1), PlanEnums.getReadingType(ctx, "tarteel"));
        assertEquals(s(R.string.haider_speed_hreading), PlanEnums.getReadingType(ctx, "hadr"));
        assertEquals("", PlanEnums.getPreferenceReadingType(ctx, "tarteel")); // the profile variant has no tarteel label
        // the profile screen labels its path preferences; the plans list must still label reading types
        PlanEnums.getReadingPathLabels(ctx, Arrays.asList("initiation", "readAndEjaza"));
        PlanEnums.getReadingPathLabels(ctx, "recite");
        // These are the same labels as before the path labels were built.
        assertEquals(s(R.string.intonation), PlanEnums.getReadingType(ctx, "tajweed"));
        assertEquals(s(R.string.recitatio1), PlanEnums.getReadingType(ctx, "tarteel"));
    }
}
