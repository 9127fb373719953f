/*
 * Shows the screen where the user picks how to register, wiring its controls in initViews: a login
 * link, an email-registration button, a back button, a language switch and a terms link. Layout
 * choice comes from getContentResourceID, and the parent SocialMedialActivity supplies the rest of
 * the setup through super.initViews().
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravo.common.Constants;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.TextViewLateefRegOT;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.WebViewActivity;

public class Register1Activity extends SocialMedialActivity {


    /**
     * Launches this screen from any Context by starting an explicit Intent for it.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, Register1Activity.class));
    }

    @Override
    protected void initViews() {
        super.initViews();
        Logger.logEvent(this, "chooseRegisterMethod");
        TextViewLateefRegOT login_tv = findViewById(R.id.tv_login);
        ButtonUniqueLight btn_with_email = findViewById(R.id.btn_with_email);
        TextView language_tv = findViewById(R.id.language_tv);
        ImageView back_btn = findViewById(R.id.back_btn);
        login_tv.setOnClickListener((v) ->
                startActivity(new Intent(this, LoginActivity.class)));
        btn_with_email.setOnClickListener((v) -> {
            Logger.logEvent(Register1Activity.this, "RegisterByEmail");
            startActivity(new Intent(this, AuthenticationActivity.class));
        });
        back_btn.setOnClickListener((v) -> {
            onBackPressed();
        });
        // The label offers the language not in use: a saved value of "en" shows the Arabic label,
        // and any other value shows the English one.
        if (Perference.getLang(this).equals("en"))
            language_tv.setText(getString(R.string.arabic));
        else
            language_tv.setText(getString(R.string.english));

        // Hands ChangeLang an Intent for this same screen.
        language_tv.setOnClickListener((v) ->
                ChangeLang(new Intent(this, Register1Activity.class))
        );

        findViewById(R.id.tv_terms).setOnClickListener((v) -> {
            Logger.logEvent(Register1Activity.this, "StudentTermsAndConditions");
            // Opens the student terms page in the in-app web view, titled with the localized terms
            // string.
            WebViewActivity.start(Register1Activity.this, Constants.TERMS_Student, getResources().getString(R.string.terms_and_conditions));
        });
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_register1;
    }


}
