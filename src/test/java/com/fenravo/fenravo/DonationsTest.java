/*
 * Tests donating under Robolectric against the stub server. It covers opening the payment web page
 * from the home screen and from its donate tab, donating a number of hours in the in-app screen,
 * the tab's statistics and paged history, and cancelling recurring donations. Each test first
 * signs in through PaymentsSupport, and the later API calls and screens in that test act for that
 * user. Results are checked both on screen, through toasts, started activities and texts, and
 * through the server's donation and renewal lists.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.view.donate.CancelRenewalActivity;
import com.fenravo.fenravo.view.donate.DonateActivity;
import com.fenravo.fenravo.view.donate.DonateDetailsActivity;
import com.fenravo.fenravo.view.donate.ThanksDonateActivity;
import com.fenravo.fenravo.view.paymentPackages.PayWebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: donating by the web page and in the app, the statistics and history, recurring donations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DonationsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server before the first test; its returned base address is also used to
        // check the payment page's URL.
        StubServer.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home screen switched to its donate tab; returns the tab's view. */
    private static View donateTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.navigation_donate);
        // The tab's views appear only after the selection, so it waits for the donate button and
        // returns its root, from which the other tab views are found.
        AppHost.idle();
        AppHost.waitFor(() -> home.findViewById(R.id.donate_btn) != null);
        return home.findViewById(R.id.donate_btn).getRootView();
    }

    private static Activity startedPage(Activity from) {
        // Waits for any start, then opens it through AppHost.next; a failed assert names the
        // activity that opened instead of the payment page.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity page = AppHost.next(from);
        assertTrue(String.valueOf(page), page instanceof PayWebViewActivity);
        return page;
    }

    @Test
    public void donatingFromTheDonateTabOpensThePageWithTheTokenAndEndsUnpaid() throws Exception {
        PaymentsSupport.signIn("nabil@test.example");
        Activity home = PaymentsSupport.home();
        View tab = donateTab(home);
        tab.findViewById(R.id.donate_btn).performClick();
        Activity page = startedPage(home);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL is the stub's base address plus the donation path with app name and token, and
        // it ends with the platform parameter.
        assertTrue(url, url.startsWith(StubServer.start() + "donation/en?appName=wl_7&token="));
        assertTrue(url, url.endsWith("&platform=android"));

        // the page's own site gets the camera only when the user says yes; another site does not
        WebChromeClient chrome = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getWebChromeClient();
        CameraRequest own = new CameraRequest(url);
        chrome.onPermissionRequest(own);
        // No answer is given until the user answers the dialog; the positive button grants.
        assertEquals(null, own.answer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("granted", own.answer);
        CameraRequest other = new CameraRequest("https://elsewhere.example/");
        chrome.onPermissionRequest(other);
        // A different origin is denied at once, with no dialog to answer.
        assertEquals("denied", other.answer);

        // A Failed ending shows the failure toast, finishes the page and records no donation for
        // this user.
        assertTrue(PaymentsSupport.finishPage(page).endsWith("status=Failed"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.payment_failed)));
        assertTrue(page.isFinishing());
        assertEquals(0, PaymentsSupport.api("GET", "donation?pageIndex=0&pageSize=20", null).getAsJsonArray("data").size());
    }

    @Test
    public void aPaidDonationFromHomeEndsOnTheThanksScreen() throws Exception {
        PaymentsSupport.signIn("sara@test.example");
        // The count beforehand makes the check hold however many donations this account already
        // has.
        int before = PaymentsSupport.api("GET", "donation?pageIndex=0&pageSize=100", null).getAsJsonArray("data").size();
        Activity home = PaymentsSupport.home();
        home.findViewById(R.id.donate).performClick();
        Activity page = startedPage(home);
        assertTrue(PaymentsSupport.finishPage(page).endsWith("status=Succeeded"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.payment_completed_successfully)));
        // A paid ending leads from the page on to the thanks screen.
        assertEquals(ThanksDonateActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, PaymentsSupport.api("GET", "donation?pageIndex=0&pageSize=100", null).getAsJsonArray("data").size());
    }

    /**
     * Native graphics measures real text and draws real pixels, so line counts mean something
     * here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void donatingHoursInTheAppByCardOrPayPalEndsUnpaid() throws Exception {
        PaymentsSupport.signIn("nabil@test.example");
        Activity donate = AppHost.start(new Intent(ctx, DonateActivity.class));
        RecyclerView hours = donate.findViewById(R.id.donateHours);
        RecyclerView methods = donate.findViewById(R.id.payment_methods_rv);
        // Waits for four hour presets and three payment methods.
        AppHost.waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getItemCount() == 4
                && methods.getAdapter().getItemCount() == 3);
        ActionBar bar = ((AppCompatActivity) donate).getSupportActionBar();
        assertEquals(ctx.getString(R.string.donate_to_the_people_of_the_qur_an), bar == null ? null : String.valueOf(bar.getTitle()));
        for (int i = 0; i < 4; i++) {
            TextView preset = hours.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hours);
            // Each preset's text must fit in at most two lines.
            assertTrue(preset.getText() + " fits", preset.getLineCount() <= 2);
        }

        // With nothing chosen, donating is refused for hours first; once hours are chosen, it is
        // refused for the payment method.
        donate.findViewById(R.id.btn_donate).performClick();
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.select_hours_first)));
        hours.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hours).performClick();
        assertEquals("250 " + ctx.getString(R.string.sar), text(donate.getWindow().getDecorView(), R.id.total_amount));
        // the own amount, still empty, takes the preset's place: no hours are chosen
        ((CompoundButton) donate.findViewById(R.id.select_rb)).setChecked(true);
        assertEquals("0 " + ctx.getString(R.string.sar), text(donate.getWindow().getDecorView(), R.id.total_amount));
        donate.findViewById(R.id.btn_donate).performClick();
        assertEquals(ctx.getString(R.string.select_hours_first), ShadowToast.getTextOfLatestToast());
        // layOut forces a layout pass so the preset's view holder at position 1 can be found
        // before clicking.
        layOut(hours).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hours).performClick();
        donate.findViewById(R.id.btn_donate).performClick();
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.select_payment_method)));

        // For this user the first method fails at the stub with payment not available, and two
        // toasts follow in turn.
        methods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payment_method_rb).performClick();
        donate.findViewById(R.id.btn_donate).performClick();
        PaymentsSupport.waitForToast(ctx.getString(R.string.payment_error) + "payment not available");
        PaymentsSupport.waitForToast("تم الغاء عملية الشراء بنجاح");

        ((TextView) donate.findViewById(R.id.donate_value)).setText("3");
        // Typing 3 as the own amount gives a total of 150, that is 50 for each hour.
        assertEquals("150 " + ctx.getString(R.string.sar), text(donate.getWindow().getDecorView(), R.id.total_amount));
        // The third method goes through the payment web page rather than paying in the app.
        methods.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.payment_method_rb).performClick();
        AppHost.idle();
        donate.findViewById(R.id.btn_donate).performClick();
        Activity page = startedPage(donate);
        assertTrue(PaymentsSupport.finishPage(page).endsWith("status=Failed"));
        assertEquals(0, PaymentsSupport.api("GET", "donation?pageIndex=0&pageSize=20", null).getAsJsonArray("data").size());
    }

    @Test
    public void aPaidDonationInTheAppEndsOnTheThanksScreen() throws Exception {
        PaymentsSupport.signIn("sara@test.example");
        Activity donate = AppHost.start(new Intent(ctx, DonateActivity.class));
        RecyclerView hours = donate.findViewById(R.id.donateHours);
        RecyclerView methods = donate.findViewById(R.id.payment_methods_rv);
        AppHost.waitFor(() -> hours.getAdapter() != null && methods.getAdapter().getItemCount() == 3);
        hours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hours).performClick();
        methods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payment_method_rb).performClick();
        AppHost.idle();
        // For this user the first preset and method pay in the app and go straight to the thanks
        // screen, with no web page.
        donate.findViewById(R.id.btn_donate).performClick();
        AppHost.waitFor(() -> shadowOf(donate).peekNextStartedActivity() != null);
        assertEquals(ThanksDonateActivity.class.getName(), shadowOf(donate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statisticsHistoryPagesAndDetails() throws Exception {
        PaymentsSupport.signIn("sara@test.example");
        // 21 donations through the API make sure there is more than one page of 20.
        for (int i = 0; i < 21; i++) {
            PaymentsSupport.api("POST", "donation/donate", "{\"paymentMethod\":\"card\",\"isRenewable\":false,\"hours\":\"2\"}");
        }
        JsonObject stats = PaymentsSupport.api("GET", "donation/statistics", null).getAsJsonObject("data");
        int all = PaymentsSupport.api("GET", "donation?pageIndex=0&pageSize=100", null).getAsJsonArray("data").size();

        Activity home = PaymentsSupport.home();
        View tab = donateTab(home);
        // The tab's total must begin with the server's totalDonations value.
        AppHost.waitFor(() -> text(tab, R.id.total_amount).startsWith(stats.get("totalDonations").getAsString()));
        RecyclerView list = tab.findViewById(R.id.donationRecordRv);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, tab.findViewById(R.id.no_donates_layout).getVisibility());
        TextView selected = tab.findViewById(R.id.donation_record_tx);
        // If the label's text colour equalled the colour drawn behind its start edge, the text
        // would vanish into its background.
        assertNotEquals("the selected list's label is readable", selected.getCurrentTextColor(), shownColor(selected));
        list.scrollToPosition(19);
        // Scrolling to row 19 loads the next page, up to 40 rows or as many as exist.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == Math.min(all, 40));

        list.scrollToPosition(0);
        AppHost.idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("100.0 " + ctx.getString(R.string.sar), text(row, R.id.amount_txt));
        row.findViewById(R.id.donateDetails).performClick();
        Activity details = AppHost.next(home);
        assertTrue(details instanceof DonateDetailsActivity);
        // The details screen loads on its own, so it waits for the amount before checking the
        // status texts.
        AppHost.waitFor(() -> text(details.getWindow().getDecorView(), R.id.amount_txt).startsWith("100.0"));
        assertEquals(ctx.getString(R.string.benefiting), text(details.getWindow().getDecorView(), R.id.status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.EmptyStatus).getVisibility());
    }

    @Test
    public void cancellingARecurringDonationRemovesItAndClosingCancelsNothing() throws Exception {
        PaymentsSupport.signIn("mona@test.example");
        PaymentsSupport.api("POST", "donation/donate", "{\"paymentMethod\":\"card\",\"isRenewable\":true,\"hours\":\"1\"}");
        // a run again after a failure finds the renewals that run left
        int n = renewals();
        Activity home = PaymentsSupport.home();
        View tab = donateTab(home);
        tab.findViewById(R.id.recurring_donation_tx).performClick();
        RecyclerView list = tab.findViewById(R.id.donationRecordRv);
        // Waits for the count and for row 0's cancel button, forcing layout so that holder exists.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && layOut(list).findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_layout) != null);

        // closing the cancel screen cancels nothing
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_layout).performClick();
        // The cancel screen is started plainly; its result is later fed to home with this same
        // intent.
        Intent asked = shadowOf(home).getNextStartedActivity();
        Activity cancel = AppHost.start(asked);
        assertTrue(cancel instanceof CancelRenewalActivity);
        cancel.findViewById(R.id.close_pop_up).performClick();
        // Handing back the close result makes home reload, and the list still holds n renewals.
        shadowOf(home).receiveResult(asked, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == n && layOut(list).findViewHolderForAdapterPosition(0) != null);
        assertEquals(n, renewals());

        layOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_layout).performClick();
        asked = shadowOf(home).getNextStartedActivity();
        Activity cancel2 = AppHost.start(asked);
        cancel2.findViewById(R.id.cancel_renewal_bt).performClick();
        AppHost.waitFor(() -> cancel2.findViewById(R.id.card_success_layout).getVisibility() == View.VISIBLE);
        cancel2.findViewById(R.id.back_bt).performClick();
        shadowOf(home).receiveResult(asked, shadowOf(cancel2).getResultCode(), shadowOf(cancel2).getResultIntent());
        // A confirmed cancel followed by back leaves one renewal fewer, both in the list and on
        // the server.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == n - 1);
        assertEquals(n - 1, renewals());
    }

    /** A permission request for the camera from the given page. */
    private static final class CameraRequest extends PermissionRequest {
        /**
         * The chrome client checks origin against the page's site; answer stays null until grant
         * or deny is called.
         */
        private final Uri origin;
        String answer;

        CameraRequest(String page) {
            origin = Uri.parse(page);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "granted";
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    /** The colour that shows just inside the view's start edge, half-way down, over the window's background. */
    private static int shownColor(View v) {
        // Draws the root's background and then the view into a bitmap of the view's size, and
        // samples the pixel 4 in from the start edge at half height.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        v.getRootView().getBackground().draw(canvas);
        v.draw(canvas);
        return shot.getPixel(4, v.getHeight() / 2);
    }

    private static int renewals() throws Exception {
        // Counts only the first page of up to 20 renewals.
        return PaymentsSupport.api("GET", "upcomming-renewal-payments?pageIndex=0&pageSize=20", null).getAsJsonArray("data").size();
    }

    /** Lays the list out now, as the next frame would. */
    private static RecyclerView layOut(RecyclerView list) {
        // Measures exactly at the current size, or at least 720 by 1280 pixels when the list is
        // not yet sized: 360dp by 640dp at xhdpi's factor of 2. It then lays the list out where it
        // already sits.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 720), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1280), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        return list;
    }
}
