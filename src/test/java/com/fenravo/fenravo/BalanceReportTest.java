/*
 * Checks the balance report reached from the home drawer: minutes remaining and consumed, the
 * paged package history and a package's details, the per-package renewal switch, and freezing the
 * account. Each test signs in a stub-server account through PaymentsSupport and sets up server
 * state before opening any screen, such as purchases via checkout and a finished call via talk. It
 * then drives the report and checks both what it shows and what the server kept, read back through
 * PaymentsSupport.account or api. Results arrive from the network, so assertions wait first for a
 * visible effect such as a text, a visibility or a toast.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.view.packages.BalanceReportActivity;
import com.fenravo.fenravo.view.packages.PackageDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Issue 11, jobs 1-4: the balance report, package history and details, auto-renewal, freezing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BalanceReportTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Two overloads: one for any view tree, such as a list row or a window's root, and one for an
     * activity's content.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The report as the drawer's balance line opens it. */
    private static Activity openReport() {
        // Lands on home; tapping the balance line starts the report, which next() then creates and
        // resumes.
        Activity home = PaymentsSupport.home();
        home.findViewById(R.id.tv_balance).performClick();
        Activity report = AppHost.next(home);
        assertTrue(report instanceof BalanceReportActivity);
        return report;
    }

    private static RecyclerView historyTab(Activity report) {
        ((ViewPager) report.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHost.idle();
        RecyclerView rv = ((FragmentActivity) report).getSupportFragmentManager().getFragments().get(1)
                .requireView().findViewById(R.id.rv_call_log);
        // The list is filled from a server reply, so wait until it has an adapter with at least
        // one row.
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Confirms the latest dialog on show that has a confirm button. */
    private static void confirmLatestDialog() {
        // Walks the shown dialogs newest first and skips dismissed ones and ones without a confirm
        // button, so the current confirmation is picked even while older dialogs are still listed.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            View confirm = d.findViewById(R.id.confirm_button);
            if (d.isShowing() && confirm != null) {
                confirm.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no dialog to confirm");
    }

    @Test
    public void balanceReportShowsRemainingOfTotalMinutes() throws Exception {
        PaymentsSupport.signIn("hala@test.example");
        // One call recorded before the report opens. Against a 90:00 package that leaves 89:00
        // remaining and 1:00 consumed.
        PaymentsSupport.talk("t5");

        Activity report = openReport();
        // The root view reaches every view in the window, whichever page of the report holds them.
        View total = report.findViewById(R.id.tv_minutes_remaining).getRootView();
        // The figures come from a server reply, so wait until the minutes field shows them.
        AppHost.waitFor(() -> text(total, R.id.tv_minutes).equals("89:00"));
        assertEquals("89:00 minutes Remaining from 90:00", text(total, R.id.tv_minutes_remaining));
        // The text is passed as the message, so a failure prints what was actually shown.
        assertTrue(text(report, R.id.tv_minutes_consumed), text(report, R.id.tv_minutes_consumed).contains(" 1:00 "));
    }

    @Test
    public void historyPagesAndDetailsShowThePackageAndItsLog() throws Exception {
        PaymentsSupport.signIn("rana@test.example");
        PaymentsSupport.api("POST", "checkout", "{\"packageId\":\"p1\",\"paymentMethod\":\"card\"}");
        PaymentsSupport.talk("t5");
        // One Starter package is bought, a call uses it, then twenty more packages follow. The
        // history thus holds 21 entries, newest first, and the Starter sits alone on the second
        // page.
        for (int i = 0; i < 20; i++) PaymentsSupport.api("POST", "checkout", "{\"packageId\":\"p2\",\"paymentMethod\":\"card\"}");

        Activity report = openReport();
        RecyclerView rv = historyTab(report);
        // A page holds 20 entries; scrolling to the last row loads the next page, which here adds
        // only the 21st.
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 21);

        // the first package bought, on the second page, is the one the call used
        rv.scrollToPosition(20);
        AppHost.idle();
        View row = rv.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("Starter", text(row, R.id.tv_package_name));
        row.performClick();
        Activity details = AppHost.next(report);
        assertTrue(details instanceof PackageDetailsActivity);
        assertEquals("Starter", text(details, R.id.tv_package_name));
        // 59:00 left after the one-minute call, traced as 60:00 minus 1:00.
        assertEquals("59:00", text(details, R.id.tv_minutes));
        RecyclerView log = details.findViewById(R.id.rv_log);
        // The log loads separately, so wait for its single entry, the one call.
        AppHost.waitFor(() -> log.getAdapter().getItemCount() == 1);
        View entry = log.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Yusuf Karim", text(entry, R.id.tv_teacher_name));
        assertEquals("1 minutes", text(entry, R.id.tv_log_minutes));
    }

    @Test
    public void renewalSwitchIsKeptByTheServerAndTurnsBackWhenRefused() throws Exception {
        PaymentsSupport.signIn("layla@test.example");
        // Both packages are bought with renewal off, one by card and one by another method, so
        // each switch starts unchecked.
        PaymentsSupport.api("POST", "checkout", "{\"packageId\":\"p2\",\"paymentMethod\":\"card\",\"isRenewable\":false}");
        PaymentsSupport.api("POST", "checkout", "{\"packageId\":\"p3\",\"paymentMethod\":\"paypal\",\"isRenewable\":false}");
        RecyclerView rv = historyTab(openReport());

        SwitchCompat byCard = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.renew_package_switch);
        assertFalse(byCard.isChecked());
        byCard.performClick();
        // The toast marks the server's reply, so the server record is read only after it.
        PaymentsSupport.waitForToast("Done");
        JsonObject kept = PaymentsSupport.account("layla@test.example").getAsJsonArray("packages").get(1).getAsJsonObject();
        assertEquals("Regular", kept.get("packageName").getAsString());
        assertTrue(kept.get("isRenewable").getAsBoolean());

        // a package paid by PayPal cannot renew itself: the server refuses and the switch turns back
        SwitchCompat byPaypal = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.renew_package_switch);
        byPaypal.performClick();
        PaymentsSupport.waitForToast("Only a package paid by card can renew itself");
        AppHost.idle();
        // The row is looked up again after idling, so the check reads whatever view holder is
        // bound to position 0 now.
        assertFalse(((SwitchCompat) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.renew_package_switch)).isChecked());
        // The server record must stay off too, not only the switch.
        assertFalse(PaymentsSupport.account("layla@test.example").getAsJsonArray("packages").get(0).getAsJsonObject()
                .get("isRenewable").getAsBoolean());
    }

    @Test
    public void freezeShowsTheEndDateRefusesCallsAndUnfreezes() throws Exception {
        PaymentsSupport.signIn("fadi@test.example");
        Activity report = openReport();
        View total = report.findViewById(R.id.freeze_account_but).getRootView();
        // The freeze button shows only once the report's data has arrived.
        AppHost.waitFor(() -> total.findViewById(R.id.freeze_account_but).getVisibility() == View.VISIBLE);

        total.findViewById(R.id.freeze_account_but).performClick();
        confirmLatestDialog();
        AppHost.waitFor(() -> total.findViewById(R.id.unFreeze_account_but).getVisibility() == View.VISIBLE);
        // The end date comes from the server in UTC and is converted to local time before taking
        // its day. A time late in the UTC day can fall on the next local day, and the screen must
        // show the local one.
        String end = PaymentsSupport.api("POST", "get-student-duration", "{}").get("freezeEndDate").getAsString();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Utils.convertFromUTCtoCurrent(end));
        assertEquals(View.VISIBLE, total.findViewById(R.id.freeze_expiry_date_tv).getVisibility());
        assertTrue(text(total, R.id.freeze_expiry_date_tv), text(total, R.id.freeze_expiry_date_tv).contains(day));
        assertEquals(View.GONE, total.findViewById(R.id.freeze_account_but).getVisibility());

        // a call asked for from home (the random-teacher link) is refused while frozen
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // Grants the call permissions and sets the static link flag before home() starts a new
        // home screen; confirmLatestDialog then answers that screen's confirmation.
        DeepLinkConstants.CALL_RANDOM_TEACHER = true;
        PaymentsSupport.home();
        confirmLatestDialog();
        PaymentsSupport.waitForToast("Your account is frozen");

        // Unfreezing from the same report brings the freeze button back and hides the end date;
        // the server record must no longer say frozen.
        total.findViewById(R.id.unFreeze_account_but).performClick();
        confirmLatestDialog();
        AppHost.waitFor(() -> total.findViewById(R.id.freeze_account_but).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, total.findViewById(R.id.freeze_expiry_date_tv).getVisibility());
        assertFalse(PaymentsSupport.account("fadi@test.example").get("frozen").getAsBoolean());
    }

    @Test
    public void freezeIsRefusedWithoutAPackageAndUnfreezeWhenNotFrozen() throws Exception {
        // This account has bought nothing, so the server has no active package to freeze.
        PaymentsSupport.signIn("nabil@test.example");
        Activity report = openReport();
        View total = report.findViewById(R.id.freeze_account_but).getRootView();
        AppHost.waitFor(() -> total.findViewById(R.id.freeze_account_but).getVisibility() == View.VISIBLE);
        total.findViewById(R.id.freeze_account_but).performClick();
        confirmLatestDialog();
        PaymentsSupport.waitForToast("You have no active package");
        // After the refusal the buttons stay as they were: freeze shown, unfreeze hidden.
        assertEquals(View.VISIBLE, total.findViewById(R.id.freeze_account_but).getVisibility());
        assertEquals(View.GONE, total.findViewById(R.id.unFreeze_account_but).getVisibility());
    }
}
