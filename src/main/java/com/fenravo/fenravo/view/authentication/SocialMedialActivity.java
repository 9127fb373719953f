package com.fenravo.fenravo.view.authentication;

import android.content.Intent;
import android.os.Bundle;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.AutViewModel;

/**
 * Base of the sign-in and registration entry screens: the AutViewModel and the language switch.
 * Subclasses give the layout and call super.initViews().
 */
public abstract class SocialMedialActivity extends BaseMVVMActivity<AutViewModel> {

    @Override
    protected Class<AutViewModel> getViewModelClass() {
        return AutViewModel.class;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void setViewsData() {
    }

    @Override
    protected void initViewModelListeners() {
    }

    /**
     * Switches between Arabic and English, stores the choice, then opens the given screen and
     * finishes this one, so it shows in the new language.
     */
    public void ChangeLang(Intent intent) {
        String lang = Perference.getLang(this).equals("en") ? "ar" : "en";
        setLanguageWithoutNotification(lang);
        Perference.setLang(this, lang);
        startActivity(intent);
        finish();
    }
}
