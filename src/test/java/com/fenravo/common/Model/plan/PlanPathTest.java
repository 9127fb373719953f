/*
 * Checks the plan path and plan model in the common module under Robolectric. It covers how
 * progress is rounded, how the order string maps to an enum, how surah and juz numbers become
 * comma-joined labels, and how a plan's type and its surah flag stay in step. Each test builds its
 * own objects, so no state is shared between tests.
 */
package com.fenravo.common.Model.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.fenravo.common.Model.Surah;
import com.fenravo.common.R;
import com.fenravo.common.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlanPathTest {

    @Test
    public void progressIsShownWithTwoDecimals() {
        PlanPath path = new PlanPath();
        // 12.456 rounded to two places is 12.46. The delta of 0 asks for exactly that double, so
        // the getter itself returns the rounded value.
        path.setProgress(12.456);
        assertEquals(12.46, path.getProgress(), 0);
    }

    @Test
    public void onlyReversedReadsAsReversed() {
        PlanPath path = new PlanPath();
        path.setOrder("reversed");
        assertEquals(PlanPath.PathOrder.reversed, path.getOrderEnum());
        // Any string other than "reversed", here "backwards", reads as normal. So does a path
        // built only from a progress value.
        path.setOrder("backwards");
        assertEquals(PlanPath.PathOrder.normal, path.getOrderEnum());
        assertEquals(PlanPath.PathOrder.normal, new PlanPath(PlanPath.PlanPathProgress.New).getOrderEnum());
    }

    @Test
    public void surahNamesFollowTheLanguageAndSkipUnknownNumbers() {
        ArrayList<Surah> all = new Gson().fromJson("[{index:1,name:'الفاتحة',tname:'Al-Fatiha'},"
                + "{index:2,name:'البقرة',tname:'Al-Baqara'}]", new TypeToken<ArrayList<Surah>>() {
        }.getType());
        PlanPath path = new PlanPath();
        // Each number is looked up by the index field of the given surah list, in the array's
        // order, so 2 then 1 gives Al-Baqara before Al-Fatiha. 114 is not in the two-item list and
        // is dropped, with no empty slot or extra comma.
        path.setSurahArray(new ArrayList<>(Arrays.asList(2, 1, 114)));
        assertEquals("Al-Baqara,Al-Fatiha", path.getSplittedSurahs("en", all));
        // "ar" takes each surah's name field and "en" its tname field.
        assertEquals("البقرة,الفاتحة", path.getSplittedSurahs("ar", all));
        path.setSurahArray(new ArrayList<>(Arrays.asList(114)));
        // When every number is unknown the result is the empty string, not null.
        assertEquals("", path.getSplittedSurahs("en", all));
    }

    @Test
    public void partsAreJoinedAsJuzLabels() {
        Context ctx = ApplicationProvider.getApplicationContext();
        // A new path has no parts and gives "". With parts 1 and 30, each number goes through the
        // juz string resource and the labels are joined by commas, with none at the end.
        PlanPath path = new PlanPath(Constants.EducationPath.recite, false);
        assertEquals("", path.getSplittedParts(ctx));
        path.setParts(new ArrayList<>(Arrays.asList(1, 30)));
        assertEquals(ctx.getString(R.string.juz, "1") + "," + ctx.getString(R.string.juz, "30"), path.getSplittedParts(ctx));
    }

    @Test
    public void planTypeAndSurahFlagAreOneSetting() {
        PlanModel plan = new PlanModel();
        plan.setPlanType(Constants.PlanType.surah);
        assertEquals(true, plan.isUsingSurah());
        // Clearing the surah flag turns the plan type into part, and a null type reads as not
        // using surahs. The flag is derived from the type, so the two cannot disagree.
        plan.setUsingSurah(false);
        assertEquals(Constants.PlanType.part, plan.getPlanType());
        plan.setPlanType(null);
        assertFalse(plan.isUsingSurah());
    }
}
