/*
 * Shows the about screen: a toolbar with back navigation, the installed app version, and text
 * fetched from the about-us endpoint. The request runs with RxJava on an IO thread and its answer
 * is handled on the main thread. The subscription is held in disposable and disposed in onDestroy,
 * so an answer that arrives after the screen is destroyed is not delivered. Taps on help and terms
 * log an event and open their screens.
 */
package com.fenravo.fenravo.view.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.Constants;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.WebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * About the app: what it is (from the server's about-us, the built-in text until it arrives) and
 * its version, with the way to the help topics and the terms.
 */
public class AboutUsActivity extends BaseActivity {
    private Disposable disposable;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_us);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        TextView versionTv = findViewById(R.id.tv_version);
        try {
            // The versionName of this app's own package is formatted into the about_us_version
            // string.
            versionTv.setText(getString(R.string.about_us_version,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version label stays empty.
            versionTv.setText("");
        }

        TextView aboutTv = findViewById(R.id.tv_about);
        disposable = new ApiManager().getUserCalls(true).getAboutUs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A missing body or missing content leaves the text from the layout in place.
                    if (response.body() != null && response.body().getContent() != null)
                        aboutTv.setText(response.body().getContent());
                }, error -> Toast.makeText(getApplicationContext(), getString(RetrofitExceptionHandler
                        .handleError(error).fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show());

        findViewById(R.id.tv_help).setOnClickListener(v -> {
            Logger.logEvent(this, "help");
            startActivity(new Intent(this, HelpActivity.class));
        });
        findViewById(R.id.tv_terms).setOnClickListener(v -> {
            Logger.logEvent(this, "terms");
            // Opens the terms page from Constants.TERMS_Student in the in-app web view, titled
            // with the terms string.
            WebViewActivity.start(this, Constants.TERMS_Student, getResources().getString(R.string.terms_and_conditions));
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending answer from reaching aboutTv after the views are gone.
        disposable.dispose();
        super.onDestroy();
    }
}
