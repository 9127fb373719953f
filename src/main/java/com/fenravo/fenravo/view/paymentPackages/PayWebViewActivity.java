/*
 * Shows a hosted payment page in a WebView and watches the URLs it finishes loading to decide how
 * the payment ended. start passes the page address as an intent extra, and onCreate reads it and
 * loads it. MyBrowser keeps every navigation inside the same WebView, showing the shared progress
 * dialog for each load and dismissing it when a page finishes. A finished URL carrying a
 * succeeded, failed or pending transaction-status path ends this screen with a toast; success
 * opens the thank-you screen and pending opens the main screen, each in a cleared task.
 * finishedUrl, set by MyBrowser, changes how back navigation walks the history.
 */
package com.fenravo.fenravo.view.paymentPackages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.donate.ThanksDonateActivity;

public class PayWebViewActivity extends BaseActivity {

    private WebView webView;
    private AlertDialog alertDialog;
    private String pay_url;


    /**
     * Empty until the gateway's start page finishes loading. Once it holds that URL, onBackPressed
     * steps back two history entries instead of one.
     */
    private String finishedUrl = "";

    /**
     * The extra key must match the one onCreate reads, or pay_url ends up null.
     */
    public static void start(Context context, String payUrl) {
        Intent intent = new Intent(context, PayWebViewActivity.class);
        intent.putExtra("PAY_URL", payUrl);
        context.startActivity(intent);
    }

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_web_view);
        super.onCreate(savedInstanceState);
        Logger.logEvent(this, "paymentScreen");
        webView = findViewById(R.id.webView);
        toolbar = findViewById(R.id.toolbar);
        alertDialog = Perference.ShowProgress(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.donate_to_the_people_of_the_qur_an);
        // pay_url is also the reference host that camera and microphone requests are checked
        // against below.
        pay_url = getIntent().getStringExtra("PAY_URL");
        Log.e("PAY_URL_SCREEN", pay_url);
        alertDialog.show();
        // Set before loadUrl so the first page and every later link go through MyBrowser and its
        // progress dialog.
        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);//enable to load image from connection
        webView.getSettings().setJavaScriptEnabled(true);//enable javascript
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only the payment page's own site may ask for the camera or microphone, and only
                // the user grants it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // String.valueOf turns a missing host into the text "null", so a pay URL
                    // without a host never matches a real origin and the request is denied.
                    if (!String.valueOf(Uri.parse(pay_url).getHost()).equals(request.getOrigin().getHost())) {
                        request.deny();
                        return;
                    }
                    new AlertDialog.Builder(PayWebViewActivity.this)
                            .setMessage(getString(R.string.allow_page_access, request.getOrigin().getHost()))
                            .setPositiveButton(R.string.yes, (dialog, which) -> request.grant(request.getResources()))
                            .setNegativeButton(R.string.no, (dialog, which) -> request.deny())
                            .setCancelable(false)
                            .show();
                }
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(pay_url);

        Logger.logEvent(this, "PaymentScreen");
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history before leaving the screen. After a start page has been
        // recorded, two entries are popped per press. For example, with history A, start, B, one
        // press lands on A rather than on start.
        if (webView.canGoBack()) {
            webView.goBack();
            if (!finishedUrl.isEmpty())
                webView.goBack();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Perference.setLanguage(this, Perference.getLang(PayWebViewActivity.this));

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same history logic and consumes it, so the
        // activity is not closed while pages remain.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation off any outside browser
            // and re-shows the progress dialog that onPageFinished dismisses.
            view.loadUrl(url);
            alertDialog.show();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String finishedUrl) {
            super.onPageFinished(view, finishedUrl);

            alertDialog.dismiss();
            Log.e("Finished_CURRENT_URL", finishedUrl);
            // Both substrings must appear. A paytabs URL containing /start is recorded; /start on
            // any other host is not.
            if (finishedUrl.contains("/start") && finishedUrl.contains("paytabs"))
                PayWebViewActivity.this.finishedUrl = finishedUrl;
            // Outcomes are matched by substring in this order: succeeded, failed, pending. Any
            // other URL leaves the screen open.
            if (finishedUrl.contains("/transaction-status?status=Succeeded")) {
                Logger.logEvent(PayWebViewActivity.this, "paymentSuccess");
                Perference.setLanguage(PayWebViewActivity.this, Perference.getLang(PayWebViewActivity.this));
                Toast.makeText(PayWebViewActivity.this, getResources().getString(R.string.payment_completed_successfully), Toast.LENGTH_LONG).show();

                Intent i = new Intent(PayWebViewActivity.this, ThanksDonateActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the
                // thank-you screen cannot return to the payment page.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else if (finishedUrl.contains("/transaction-status?status=Failed")) {
                Logger.logEvent(PayWebViewActivity.this, "paymentFailed", "message", getResources().getString(R.string.payment_failed));
                Toast.makeText(PayWebViewActivity.this, getResources().getString(R.string.payment_failed), Toast.LENGTH_LONG).show();
                // On failure the screen only closes, returning the user to whatever opened it.
                finish();
            } else if (finishedUrl.contains("/transaction-status?status=Pending")) {
                Logger.logEvent(PayWebViewActivity.this, "PaymentPending", "message", getResources().getString(R.string.payment_pending));
                Toast.makeText(PayWebViewActivity.this, getResources().getString(R.string.payment_pending), Toast.LENGTH_LONG).show();
                Intent i = new Intent(PayWebViewActivity.this, Main2Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }
}
