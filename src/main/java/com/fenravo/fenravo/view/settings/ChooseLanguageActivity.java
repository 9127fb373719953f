/*
 * Lets the user choose Arabic or English. Each button passes its language code to ChangeLang,
 * which applies the locale through the LocalizationActivity base, saves the code with Perference,
 * and opens the login screen.
 */
package com.fenravo.fenravo.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.authentication.LoginActivity;

public class ChooseLanguageActivity extends LocalizationActivity {
    private ButtonCalibriBold btnArabic;
    private ButtonCalibriBold btnEnglish;


    public static void start(Context context) {
        Intent starter = new Intent(context, ChooseLanguageActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        btnArabic = findViewById(R.id.btn_arabic);
        btnEnglish = findViewById(R.id.btn_english);

        btnArabic.setOnClickListener(v -> ChangeLang("ar"));
        btnEnglish.setOnClickListener(v -> ChangeLang("en"));
    }

    /**
     * Stores the code so later getLang reads see it, such as the swipe direction on the accounts
     * screen. finish removes this screen, so Back from login does not return here.
     */
    public void ChangeLang(String lang) {
        setLanguageWithoutNotification(lang);
        Perference.setLang(this, lang);
        startActivity(new Intent(ChooseLanguageActivity.this, LoginActivity.class));
        finish();
    }

}
