/*
 * Started through start(), which packs the two extras that onCreate reads. Back presses step
 * through the page history before closing the screen. The progress bar is hidden once a page
 * finishes loading and is not shown again.
 */
package com.fenravo.fenravo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;

/**
 * Shows a web page: the "URL" extra, with the "NAME" extra as the title.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * A field because onBackPressed consults its history.
     */
    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("NAME", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("NAME"));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        // JavaScript and DOM storage are enabled, so pages that use scripts or localStorage work
        // as they would in a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, link taps load inside this view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up arrow also calls onBackPressed, so it too walks back through pages
        // first.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
