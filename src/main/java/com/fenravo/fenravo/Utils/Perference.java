package com.fenravo.fenravo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.fenravo.common.utils.CommonPreferences;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.StudentApp;

import java.util.Locale;
import java.util.UUID;

/**
 * App preferences. The language is the one CommonPreferences keeps (getLang/setLang are
 * inherited), so the app and the common screens read the same value.
 */
public class Perference extends CommonPreferences {

    private static final String appPref = "appPref";
    private static final String uuidKey = "deviceUUID";
    private static final String completeLoginOrInterSignUpKey = "completeLoginOrInterSignUp";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(appPref, Context.MODE_PRIVATE);
    }

    /**
     * Applies the language to the resources of the given context.
     */
    public static void setLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * A progress dialog, built but not shown.
     */
    public static AlertDialog ShowProgress(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(progressBar)
                .setCancelable(false)
                .create();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * A dialog that cannot be dismissed. Its button opens the store page of the package and
     * leaves the dialog in place.
     */
    public static void forceUpdate(String packageName, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.force_update_button, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))));
    }

    /**
     * The currency used when the account has none.
     */
    public static String getDefualtCurrency(Context context) {
        return "SAR";
    }

    public static String getSinchAppKey(Context context) {
        return "YOUR_SINCH_APP_KEY";
    }

    /**
     * An id made once per installation, sent as deviceUUID.
     */
    public static String getUUID() {
        SharedPreferences preferences = getPreferences(StudentApp.getInstance());
        String uuid = preferences.getString(uuidKey, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(uuidKey, uuid).apply();
        }
        return uuid;
    }

    /**
     * Notes that the user has logged in or started signing up.
     */
    public static void setCompleteLoginOrInterSignUp(Context context) {
        getPreferences(context).edit().putBoolean(completeLoginOrInterSignUpKey, true).apply();
    }
}
