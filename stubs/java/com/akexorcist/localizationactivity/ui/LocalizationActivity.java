// Stand-in for the LocalizationActivity library: only the calls this app makes.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;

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

    /**
     * Stores the language; each activity created after this shows it (attachBaseContext). The
     * resources are left as they are: they are shared with later screens of the same language.
     */
    public void setLanguageWithoutNotification(String language) {
        CommonPreferences.setLang(this, language);
        Locale.setDefault(new Locale(language));
    }
}
