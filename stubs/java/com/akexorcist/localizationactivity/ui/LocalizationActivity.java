// Stand-in for the LocalizationActivity library: only the calls this app makes.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.fenravo.common.utils.CommonPreferences;

import java.util.Locale;

/**
 * Shows the activity in the chosen language. The choice is the one CommonPreferences keeps
 * (prefs "langPref", key "lang", "ar" by default), so the whole app reads one value. It is applied
 * to the base context, before onCreate, so it also covers layouts set before super.onCreate.
 */
public abstract class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(CommonPreferences.getLang(newBase));
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    /** Stores the language and applies it to this activity's resources without recreating it. */
    public void setLanguageWithoutNotification(String language) {
        CommonPreferences.setLang(this, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
