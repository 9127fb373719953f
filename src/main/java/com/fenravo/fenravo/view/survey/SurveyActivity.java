/*
 * Parses the survey JSON from the intent and closes at once if the JSON can't be read or has no
 * url. Otherwise it shows the title on a toolbar with a back arrow, and loads the url in a WebView
 * with JavaScript and DOM storage turned on.
 */
package com.fenravo.fenravo.view.survey;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey the server asks the student to answer. The "survey" extra is its JSON; the survey page
 * at its "url" is shown under its "title". Without a url the screen closes.
 */
public class SurveyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = "";
        String title = "";
        try {
            JSONObject survey = new JSONObject(getIntent().getStringExtra("survey"));
            // optString returns an empty string for a missing key, so a survey without a url
            // reaches the finish below.
            url = survey.optString("url");
            title = survey.optString("title");
        } catch (JSONException e) {
            // nothing to show
        }
        // The return after finish keeps the setup below from running for a survey that can't be
        // shown.
        if (url.isEmpty()) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden once the first page finishes and never shown again, even for later pages
                // loaded in the view.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }
}
