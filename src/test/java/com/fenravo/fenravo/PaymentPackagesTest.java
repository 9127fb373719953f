/*
 * Tests buying minutes on PaymentPackagesActivity against the stub server, signed in through
 * PaymentsSupport. Each test opens the shop from home's buy button, picks a package row and a
 * payment-method row, taps buy, and then checks toasts, dialogs and started pages. It also reads
 * the student's balance from the stub before and after, so each test asserts the change, e.g. +60
 * for package row 0 or no change when payment fails. Promo codes and free-minute links go through
 * the same screen, the latter through the freeMinutesCode extra.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.paymentPackages.PayWebViewActivity;
import com.fenravo.fenravo.view.paymentPackages.PaymentPackagesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11, job 5: buying a package. The stand-ins answer unpaid; only a seed student of the tests pays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentPackagesTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Reads a TextView's text under root by id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The stub's remainingMinutes is a double, so balances are compared with a 0.001 tolerance.
     */
    private static double minutes(String email) throws Exception {
        return PaymentsSupport.account(email).get("remainingMinutes").getAsDouble();
    }

    /** The buy screen as home's "buy a new package" button opens it, with its packages and methods loaded. */
    private static Activity openShop() {
        // The shop is reached by tapping the button and taking the activity home started, not by
        // starting it directly.
        Activity home = PaymentsSupport.home();
        home.findViewById(R.id.btn_buy_new_package).performClick();
        Activity shop = AppHost.next(home);
        assertTrue(shop instanceof PaymentPackagesActivity);
        RecyclerView methods = shop.findViewById(R.id.payment_methods_rv);
        // Waiting for all three methods means chooseMethod finds bound rows at positions 0 to 2.
        AppHost.waitFor(() -> methods.getAdapter().getItemCount() == 3);
        return shop;
    }

    private static void choosePackage(Activity shop, int row) {
        RecyclerView rv = shop.findViewById(R.id.rv_packages);
        // The row must be bound, since findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rd_package).performClick();
    }

    /** 0 card, 1 stcPay, 2 PayPal, in the server's order. */
    private static void chooseMethod(Activity shop, int row) {
        RecyclerView rv = shop.findViewById(R.id.payment_methods_rv);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.payment_method_rb).performClick();
        // Idles so the selection is applied before buy is tapped.
        AppHost.idle();
    }

    private static Dialog waitForDialog(String title) {
        // Polls until the latest dialog shows with a title_text beginning with title, so a title
        // may carry more text after the message.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text).startsWith(title));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyingByCardOrPayPalEndsUnpaidAndIsCancelled() throws Exception {
        PaymentsSupport.signIn("kareem@test.example");
        double before = minutes("kareem@test.example");
        Activity shop = openShop();
        RecyclerView packages = shop.findViewById(R.id.rv_packages);
        assertEquals(4, packages.getAdapter().getItemCount());
        // Row 1 reads "Regular - " for 180 minutes; choosing it makes the total 225.0 SAR.
        assertEquals("Regular - ", text(packages.findViewHolderForAdapterPosition(1).itemView, R.id.rd_package));
        assertEquals("180 minutes", text(packages.findViewHolderForAdapterPosition(1).itemView, R.id.time));

        choosePackage(shop, 1);
        assertEquals("Total: 225.0 SAR", text(shop.getWindow().getDecorView(), R.id.tv_total));
        chooseMethod(shop, 0);
        // Row 0 is the card method; this account's card payment ends unpaid.
        shop.findViewById(R.id.btn_buy).performClick();
        // the card SDK stand-in answers unpaid; the app logs the error, cancels the payment and says so
        PaymentsSupport.waitForToast(ctx.getString(R.string.payment_error) + "payment not available");
        // The second toast is the app's cancellation message, matched as exact text; the balance
        // must not change.
        PaymentsSupport.waitForToast("تم الغاء عملية الشراء بنجاح");
        assertEquals(before, minutes("kareem@test.example"), 0.001);

        // Row 2 opens a payment web page instead of a card flow.
        chooseMethod(shop, 2);
        shop.findViewById(R.id.btn_buy).performClick();
        AppHost.waitFor(() -> org.robolectric.Shadows.shadowOf(shop).peekNextStartedActivity() != null);
        Activity page = AppHost.next(shop);
        assertTrue(page instanceof PayWebViewActivity);
        // finishPage ends the page on a URL whose status is Failed, which must show the failure
        // toast and close the page.
        assertTrue(PaymentsSupport.finishPage(page).endsWith("/transaction-status?status=Failed"));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.payment_failed)));
        assertTrue(page.isFinishing());
        assertEquals(before, minutes("kareem@test.example"), 0.001);
    }

    @Test
    public void aStudentWithoutACountryReachesTheCardPayment() throws Exception {
        User student = PaymentsSupport.signIn(Students.signUp("Nadia Nowhere"));
        // The country is cleared and the account stored again, so the shop reads a student with no
        // country; reaching the card error toast shows the flow still got to the payment attempt.
        student.setCountry(null);
        AccountPreference.registerData(student);
        Activity shop = openShop();
        choosePackage(shop, 1);
        chooseMethod(shop, 0);
        shop.findViewById(R.id.btn_buy).performClick();
        PaymentsSupport.waitForToast(ctx.getString(R.string.payment_error) + "payment not available");
    }

    @Test
    public void buyingIsRefusedWithoutAPackageOrAMethod() throws Exception {
        PaymentsSupport.signIn("kareem@test.example");
        Activity shop = openShop();
        // With nothing chosen the package prompt comes first; only after a package is chosen does
        // the method prompt follow.
        shop.findViewById(R.id.btn_buy).performClick();
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.please_select_package)));
        choosePackage(shop, 0);
        shop.findViewById(R.id.btn_buy).performClick();
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.select_payment_method)));
    }

    @Test
    public void aPayingStudentGetsThePackageAndTheBalanceGrows() throws Exception {
        PaymentsSupport.signIn("layla@test.example");
        double before = minutes("layla@test.example");
        Activity shop = openShop();
        choosePackage(shop, 0);
        chooseMethod(shop, 0);
        shop.findViewById(R.id.btn_buy).performClick();
        Dialog done = waitForDialog(ctx.getString(R.string.completed_payment_message));
        // Package row 0 adds 60 minutes for this paying account.
        assertEquals(before + 60, minutes("layla@test.example"), 0.001);
        // Confirming the completion dialog starts Main2Activity from the shop.
        done.findViewById(R.id.confirm_button).performClick();
        AppHost.idle();
        assertEquals(Main2Activity.class.getName(),
                org.robolectric.Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repurchasingACurrentPackageBuysItAgain() throws Exception {
        PaymentsSupport.signIn("layla@test.example");
        // A direct checkout of p3 gives the account a current package, so the shop's
        // current-packages pager has a page to repay.
        PaymentsSupport.api("POST", "checkout", "{\"packageId\":\"p3\",\"paymentMethod\":\"card\"}");
        double before = minutes("layla@test.example");
        Activity shop = openShop();
        ViewPager current = shop.findViewById(R.id.vp_current_packages);
        AppHost.waitFor(() -> current.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.current_packages_layout).getVisibility());
        View page = current.getChildAt(0);
        // The expected text holds a literal backslash between the minutes and the period.
        assertEquals("360.0 minutes\\6 month", text(page, R.id.tv_package_detail));
        page.findViewById(R.id.btn_repay).performClick();
        // Repaying without a method is refused; after the card is chosen the same button completes
        // and adds 360 minutes.
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.select_payment_method)));
        chooseMethod(shop, 0);
        page.findViewById(R.id.btn_repay).performClick();
        waitForDialog(ctx.getString(R.string.completed_payment_message));
        assertEquals(before + 360, minutes("layla@test.example"), 0.001);
    }

    @Test
    public void promoCodesAreCheckedAgainstThePackage() throws Exception {
        PaymentsSupport.signIn("kareem@test.example");
        double before = minutes("kareem@test.example");
        Activity shop = openShop();
        TextView code = shop.findViewById(R.id.et_promo_code);
        code.setText("SAVE10");
        shop.findViewById(R.id.btn_apply_promo).performClick();
        // Applying a code with no package chosen is refused before the server is asked.
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.please_select_package)));

        choosePackage(shop, 0);
        code.setText("NOPE");
        shop.findViewById(R.id.btn_apply_promo).performClick();
        PaymentsSupport.waitForToast("This code is not valid");
        chooseMethod(shop, 0);
        shop.findViewById(R.id.btn_buy).performClick();
        // Waits for a third toast, counting the two earlier ones and the buy attempt, before
        // checking that the balance is unchanged.
        AppHost.waitFor(() -> ShadowToast.shownToastCount() >= 3);
        assertEquals(before, minutes("kareem@test.example"), 0.001);

        code.setText("SAVE10");
        shop.findViewById(R.id.btn_apply_promo).performClick();
        // SAVE10 on package row 0 brings the total to 90.0 SAR.
        AppHost.waitFor(() -> text(shop.getWindow().getDecorView(), R.id.tv_total).equals("Total: 90.0 SAR"));

        // a code that takes the whole price adds the package without payment
        code.setText("FREEP1");
        // FREEP1 is typed but not applied, so buy itself sends the field's code; the dialog then
        // reports the package added and the balance grows by 60.
        shop.findViewById(R.id.btn_buy).performClick();
        waitForDialog(ctx.getString(R.string.package_added_sucessfully));
        assertEquals(before + 60, minutes("kareem@test.example"), 0.001);
    }

    @Test
    public void aFreeMinutesLinkAddsMinutesOnceAndRefusesUnknownCodes() throws Exception {
        PaymentsSupport.signIn("kareem@test.example");
        double before = minutes("kareem@test.example");
        // The shop is started directly with a freeMinutesCode extra, as a free-minutes link would
        // start it.
        Intent link = new Intent(ctx, PaymentPackagesActivity.class).putExtra("freeMinutesCode", "NOPE");
        AppHost.start(link);
        PaymentsSupport.waitForToast("This code is not valid");

        // GIFT30 adds 30 minutes and shows a dialog titled Done.
        AppHost.start(new Intent(link).putExtra("freeMinutesCode", "GIFT30"));
        Dialog done = waitForDialog("Done");
        assertNotNull(done);
        assertEquals(before + 30, minutes("kareem@test.example"), 0.001);

        // Toasts are reset so the wait below matches a new refusal, not the one from the first
        // start.
        ShadowToast.reset();
        AppHost.start(new Intent(link).putExtra("freeMinutesCode", "GIFT30"));
        PaymentsSupport.waitForToast("This code is not valid");
        // A second use of the same code is refused and the balance stays at +30.
        assertEquals(before + 30, minutes("kareem@test.example"), 0.001);
    }
}
