/*
 * Drives the student's study-plan screens under Robolectric against a stub server that is started
 * once for the class. Each test signs in a student and may seed plans through the create-plan
 * endpoint. It then opens StudentPlansActivity or AddPlanActivity, clicks views by id, and checks
 * list rows, dialogs, toasts or the server's get-plans reply. The static helpers find views the
 * screens build at run time: a list row by its text, a bottom sheet among a fragment's children,
 * and the step-2 fragment inside the navigation host of AddPlanActivity.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Utils.Perference;
import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.fenravo.view.plan.AddPlanActivity;
import com.fenravo.fenravo.view.plan.PagesBottomSheet;
import com.fenravo.fenravo.view.plan.PartsBottomSheet;
import com.fenravo.fenravo.view.plan.PlanStep2Fragment;
import com.fenravo.fenravo.view.plan.StudentPlansActivity;
import com.fenravo.fenravo.view.plan.SurahBottomSheet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Study plans: the list of plans, adding one through the two steps of AddPlanActivity, its details and
 * deleting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StudyPlansTest {

    /**
     * Runs once before any test of the class, so the stub server is up before the first sign-in or
     * api call.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Sets the language before every test because the assertions compare literal English strings
     * such as "Memorization and review" and the toast texts.
     */
    @Before
    public void english() {
        Perference.setLang(ApplicationProvider.getApplicationContext(), "en");
    }

    /**
     * Throws a ClassCastException if the view found by id is not a TextView, and a
     * NullPointerException if no view has that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first child row of the list that shows the text in the given view, or null. */
    static View rowWith(RecyclerView list, int id, String value) {
        // Only the children currently laid out are scanned, not every adapter item, so a row that
        // is off screen gives null; callers wait for this to turn non-null. The instanceof check
        // skips rows that lack the id instead of failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View t = row.findViewById(id);
            if (t instanceof TextView && value.equals(((TextView) t).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Looks only in the host's child fragment manager, where step 2 adds its bottom sheets. It
     * returns null until the sheet is added, so callers idle the looper first before calling
     * getView() on the result.
     */
    static <T extends Fragment> T shown(Fragment host, Class<T> cls) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /**
     * Step 2 is the primary navigation fragment of the NavHost in add_plan_nav_host_fragment.
     * While step 1 is still primary this returns null, which lets wait conditions poll for the
     * switch.
     */
    static PlanStep2Fragment step2(FragmentActivity a) {
        Fragment nav = a.getSupportFragmentManager().findFragmentById(R.id.add_plan_nav_host_fragment);
        Fragment f = nav.getChildFragmentManager().getPrimaryNavigationFragment();
        return f instanceof PlanStep2Fragment ? (PlanStep2Fragment) f : null;
    }

    /**
     * Covers the full life of a part plan: empty list, both add steps, the row in the list,
     * deletion, and an empty list again after reopening.
     */
    @Test
    public void addPartPlanInTwoStepsShowsItInTheListAndDeletesIt() throws Exception {
        CallTeacherTest.signIn("plans@test.example");
        Activity plans = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), StudentPlansActivity.class));
        AppHost.waitFor(() -> plans.findViewById(R.id.empty_plans_view).getVisibility() == View.VISIBLE);

        plans.findViewById(R.id.btn_add_plan).performClick();
        // peek leaves the started intent queued for AppHost.next, and the same intent is kept to
        // hand RESULT_OK back to the plans screen later.
        Intent addIntent = shadowOf(plans).peekNextStartedActivityForResult().intent;
        AddPlanActivity add = (AddPlanActivity) AppHost.next(plans);

        // step 1: title, path, type
        ((TextInputLayout) add.findViewById(R.id.plan_title_til)).getEditText().setText("Juz Amma");
        // The memorize path with the part type is what gives step 2 a parts_path_tv to open,
        // rather than a surah picker.
        add.findViewById(R.id.memorize_tv).performClick();
        add.findViewById(R.id.part_rb).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        // Both the fragment and its view must exist, because the path list is looked up through
        // getView().
        AppHost.waitFor(() -> step2(add) != null && step2(add).getView() != null);
        PlanStep2Fragment step2 = step2(add);
        RecyclerView paths = step2.getView().findViewById(R.id.path_rec);
        // One chosen path yields exactly one row in path_rec.
        AppHost.waitFor(() -> paths.getChildCount() == 1);
        View path = paths.getChildAt(0);
        assertEquals("Memorization and review", text(path, R.id.path_title_tv));

        // step 2: the part range, the pages per session and the reading type
        path.findViewById(R.id.parts_path_tv).performClick();
        AppHost.idle();
        // The parts sheet is a child of step2, not of the activity, so it is searched there.
        PartsBottomSheet parts = shown(step2, PartsBottomSheet.class);
        RecyclerView partList = parts.getView().findViewById(R.id.surah_rv);
        // The row label is built from the same R.string.juz resource formatted with "1", so the
        // match does not depend on how that string is worded.
        String juz1 = add.getString(R.string.juz, "1");
        AppHost.waitFor(() -> rowWith(partList, R.id.title_tv, juz1) != null);
        // The click goes to title_tv, the view that carries the click in the sheet's rows.
        rowWith(partList, R.id.title_tv, juz1).findViewById(R.id.title_tv).performClick();
        parts.getView().findViewById(R.id.done_tv).performClick();
        AppHost.idle();

        // The row is fetched again after the sheet closes because the adapter rebinds it, and the
        // earlier reference may no longer be the bound child.
        path = paths.getChildAt(0);
        path.findViewById(R.id.page_path_tv).performClick();
        AppHost.idle();
        PagesBottomSheet pages = shown(step2, PagesBottomSheet.class);
        RecyclerView pageList = pages.getView().findViewById(R.id.pages_rv);
        // Picks the third pages row (index 2), so at least three rows must be laid out.
        pageList.getChildAt(2).findViewById(R.id.title_tv).performClick();
        AppHost.idle();

        path = paths.getChildAt(0);
        // The reading-type group is visible once parts and pages are both set; the last test shows
        // that submitting without a reading type is refused.
        assertEquals(View.VISIBLE, path.findViewById(R.id.readingTypeGroupAll).getVisibility());
        path.findViewById(R.id.readingType).performClick();
        path.findViewById(R.id.haiderRb1).performClick();
        add.findViewById(R.id.btn_submit).performClick();
        // Waits for the activity to finish, which happens only after the submit is accepted.
        AppHost.waitFor(add::isFinishing);

        // Delivers RESULT_OK to the plans screen through the intent captured at the start,
        // standing in for the result of the finished AddPlanActivity.
        shadowOf(plans).receiveResult(addIntent, Activity.RESULT_OK, null);
        RecyclerView list = plans.findViewById(R.id.plans_rv);
        AppHost.waitFor(() -> rowWith(list, R.id.plan_title_tv, "Juz Amma") != null);
        // A plan shows as a title row followed by one row per path, so for a one-path plan index 0
        // is the title and index 1 is the path; the other tests' counts (2 rows for one path, 3
        // for two) agree.
        View pathRow = list.getChildAt(1);
        assertEquals("Memorization and review", text(pathRow, R.id.plan_path_title_tv));
        // For a part plan, the from and to fields show juz numbers, here both "1".
        assertEquals("1", text(pathRow, R.id.from_surah_value_tv));
        assertEquals("1", text(pathRow, R.id.to_surah_value_tv));

        rowWith(list, R.id.plan_title_tv, "Juz Amma").findViewById(R.id.delete_plan_iv).performClick();
        // Idles so the confirmation dialog is shown before it is read back through ShadowDialog.
        AppHost.idle();
        ((cn.pedant.SweetAlert.SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .findViewById(R.id.confirm_button).performClick();
        AppHost.waitFor(() -> rowWith(list, R.id.plan_title_tv, "Juz Amma") == null);

        // Reopening a fresh screen checks that the deletion reached the server, not only the
        // adapter.
        Activity again = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), StudentPlansActivity.class));
        AppHost.waitFor(() -> again.findViewById(R.id.empty_plans_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void planPathDetailsShowTheSurahPartsWithTheirAyahs() throws Exception {
        CallTeacherTest.signIn("plans-details@test.example");
        // Seeds a surah-based plan with surahArray [113,114], so the path row shows surah names
        // rather than numbers.
        CallTeacherTest.api("POST", "create-plan", "{\"title\":\"Last surahs\",\"usingSurah\":true,\"paths\":[{\"type\":\"memorize\","
                + "\"isUsingSurah\":true,\"surahArray\":[113,114],\"pagesPerSession\":1.0,\"order\":\"normal\"}]}");
        Activity plans = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), StudentPlansActivity.class));
        RecyclerView list = plans.findViewById(R.id.plans_rv);
        // Two children: the plan's title row and its single path row.
        AppHost.waitFor(() -> list.getChildCount() == 2);
        View pathRow = list.getChildAt(1);
        assertEquals("Al-Falaq", text(pathRow, R.id.from_surah_value_tv));
        assertEquals("An-Nas", text(pathRow, R.id.to_surah_value_tv));

        pathRow.findViewById(R.id.view_foreground).performClick();
        Activity details = AppHost.next(plans);
        assertEquals("Last surahs", ((TextView) details.findViewById(R.id.plan_title_tv)).getText().toString());
        RecyclerView parts = details.findViewById(R.id.plan_plats_Rv);
        // The details list one part per surah in the array, each ending at that surah's last ayah:
        // 5 for Al-Falaq and 6 for An-Nas.
        AppHost.waitFor(() -> parts.getChildCount() == 2);
        assertEquals("From surah: Al-Falaq", text(parts.getChildAt(0), R.id.from_surah_tv));
        assertEquals("To ayah: 5", text(parts.getChildAt(0), R.id.to_aya_tv));
        assertEquals("From surah: An-Nas", text(parts.getChildAt(1), R.id.from_surah_tv));
        assertEquals("To ayah: 6", text(parts.getChildAt(1), R.id.to_aya_tv));
    }

    @Test
    public void aSwipedPathRowIsDeletedAfterConfirmation() throws Exception {
        CallTeacherTest.signIn("plans-paths@test.example");
        // Two paths of one surah each give three rows: the title plus two path rows.
        CallTeacherTest.api("POST", "create-plan", "{\"title\":\"Two paths\",\"usingSurah\":true,\"paths\":["
                + "{\"type\":\"memorize\",\"isUsingSurah\":true,\"surahArray\":[113],\"pagesPerSession\":1.0,\"order\":\"normal\"},"
                + "{\"type\":\"memorize\",\"isUsingSurah\":true,\"surahArray\":[114],\"pagesPerSession\":1.0,\"order\":\"normal\"}]}");
        Activity plans = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), StudentPlansActivity.class));
        RecyclerView list = plans.findViewById(R.id.plans_rv);
        AppHost.waitFor(() -> list.getChildCount() == 3);

        // The path row is found by its from-surah text, so the swipe hits the 113 path whatever
        // its position.
        AccountsJobsTest.swipeRight(rowWith(list, R.id.from_surah_value_tv, "Al-Falaq"));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete this path?", ((TextView) ask.findViewById(R.id.title_text)).getText().toString());
        ask.findViewById(R.id.confirm_button).performClick();
        // The count drops from 3 to 2 once the confirmed delete removes one path row.
        AppHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("An-Nas", text(list.getChildAt(1), R.id.from_surah_value_tv));
        // Checks the server directly: the reply is searched as text for the surah arrays, and is
        // passed as the assertion message so a failure shows it.
        String left = CallTeacherTest.api("POST", "get-plans", "{\"pageIndex\":0,\"pageSize\":20}");
        assertTrue(left, left.contains("[114]") && !left.contains("[113]"));
    }

    @Test
    public void typingInThePartOrSurahSearchNarrowsItsList() throws Exception {
        CallTeacherTest.signIn("plans@test.example");
        // Runs the same flow for the part type (filtered by "30") and the surah type (filtered by
        // "Fatiha"), starting a new AddPlanActivity on each pass.
        for (int type : new int[]{R.id.part_rb, R.id.surah_rb}) {
            AddPlanActivity add = (AddPlanActivity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), AddPlanActivity.class));
            ((TextInputLayout) add.findViewById(R.id.plan_title_til)).getEditText().setText("Search");
            add.findViewById(R.id.memorize_tv).performClick();
            add.findViewById(type).performClick();
            add.findViewById(R.id.btn_continue).performClick();
            AppHost.waitFor(() -> step2(add) != null && step2(add).getView() != null);
            PlanStep2Fragment step2 = step2(add);
            RecyclerView paths = step2.getView().findViewById(R.id.path_rec);
            AppHost.waitFor(() -> paths.getChildCount() == 1);
            paths.getChildAt(0).findViewById(type == R.id.part_rb ? R.id.parts_path_tv : R.id.surah_path_tv).performClick();
            AppHost.idle();
            Fragment sheet = type == R.id.part_rb ? shown(step2, PartsBottomSheet.class) : shown(step2, SurahBottomSheet.class);
            RecyclerView list = sheet.getView().findViewById(R.id.surah_rv);
            // Waits for more than 20 items so the full list is loaded; a single match after typing
            // then proves the search narrowed it.
            AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
            Thread.sleep(400); // the field settles its first text before the user types
            ((EditText) sheet.getView().findViewById(R.id.search_et)).setText(type == R.id.part_rb ? "30" : "Fatiha");
            // "30" matches one juz and "Fatiha" matches one surah, so both types end at one item.
            AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void aSecondPageOfPlansFollowsTheFirst() throws Exception {
        // Uses a fresh student so that exactly 21 plans exist.
        Students.signIn(Students.signUp("Paging Plans"), "secret123");
        // Each plan uses surah i, so Plan 1 is on surah 1, Al-Fatihah.
        for (int i = 1; i <= 21; i++) {
            CallTeacherTest.api("POST", "create-plan", "{\"title\":\"Plan " + i + "\",\"usingSurah\":true,\"paths\":[{\"type\":\"memorize\","
                    + "\"isUsingSurah\":true,\"surahArray\":[" + i + "],\"pagesPerSession\":1.0,\"order\":\"normal\"}]}");
        }
        Activity plans = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), StudentPlansActivity.class));
        RecyclerView list = plans.findViewById(R.id.plans_rv);
        // With 20 plans per page, the first page has 20 title rows plus 20 path rows, which is 40;
        // the wait allows 40 or more in case the next page has already started loading.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 40);
        // Scrolling to the last row of the first page, 39, brings on the second page, which has
        // one plan and two rows, for 42 in all.
        list.scrollToPosition(39);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 42);
        // Scrolls to 41 so positions 40 and 41 have bound view holders;
        // findViewHolderForAdapterPosition gives null for unbound positions.
        list.scrollToPosition(41);
        AppHost.idle();
        // the newest plans come first, so the second page holds the first plan, on Al-Fatiha
        assertEquals("Plan 1", text(list.findViewHolderForAdapterPosition(40).itemView, R.id.plan_title_tv));
        assertEquals("Al-Fatihah", text(list.findViewHolderForAdapterPosition(41).itemView, R.id.from_surah_value_tv));
    }

    @Test
    public void eachAddPlanStepRefusesAMissingChoiceWithItsMessage() throws Exception {
        CallTeacherTest.signIn("plans@test.example");
        AddPlanActivity add = (AddPlanActivity) AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), AddPlanActivity.class));
        TextInputLayout title = add.findViewById(R.id.plan_title_til);

        // An empty title sets "Required" on the TextInputLayout and stays on step 1.
        add.findViewById(R.id.btn_continue).performClick();
        assertEquals("Required", String.valueOf(title.getError()));
        title.getEditText().setText("Review");
        add.findViewById(R.id.btn_continue).performClick();
        assertEquals("Choose the plan path", ShadowToast.getTextOfLatestToast());
        // the type starts as parts (PlanModel has no unset type), so no type message is reachable
        assertTrue(((android.widget.RadioButton) add.findViewById(R.id.part_rb)).isChecked());
        // Picks a path and keeps the default part type, which lets step 1 advance.
        add.findViewById(R.id.recitation_correction_tv).performClick();
        add.findViewById(R.id.btn_continue).performClick();
        AppHost.waitFor(() -> step2(add) != null && step2(add).getView() != null);
        PlanStep2Fragment step2 = step2(add);
        RecyclerView paths = step2.getView().findViewById(R.id.path_rec);
        AppHost.waitFor(() -> paths.getChildCount() == 1);

        // Submitting before any part is chosen is refused first.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select the parts", ShadowToast.getTextOfLatestToast());
        paths.getChildAt(0).findViewById(R.id.parts_path_tv).performClick();
        AppHost.idle();
        PartsBottomSheet parts = shown(step2, PartsBottomSheet.class);
        ((android.widget.CheckBox) parts.getView().findViewById(R.id.select_all_check_box)).setChecked(true);
        parts.getView().findViewById(R.id.done_tv).performClick();
        AppHost.idle();
        // the reversed order reads from the last part to the first
        assertEquals(add.getString(R.string.from_juz_str, "30") + " " + add.getString(R.string.to_juz_str, "1"),
                text(paths.getChildAt(0), R.id.ltf_rb));
        // With parts set, the next missing choice is the pages per session.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select the number of pages", ShadowToast.getTextOfLatestToast());
        paths.getChildAt(0).findViewById(R.id.page_path_tv).performClick();
        AppHost.idle();
        ((RecyclerView) shown(step2, PagesBottomSheet.class).getView().findViewById(R.id.pages_rv)).getChildAt(0)
                .findViewById(R.id.title_tv).performClick();
        AppHost.idle();
        // With pages set, only the reading type is still missing.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select the reading type", ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the activity open.
        assertTrue(!add.isFinishing());
    }
}
