/*
 * Lets the signed-in user turn voice and video recording on or off and choose Arabic or English.
 * setViewsData fills the controls from the stored user and saved language. Save sends only the two
 * switch states through SettingsViewModel.changeSettings. On a 200 status the observer writes
 * those states into the stored user, then either restarts at Main2Activity with the new language
 * or just closes the screen. The language is never part of the request.
 */
package com.fenravo.fenravo.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.SettingsViewModel;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseMVVMActivity<SettingsViewModel> implements View.OnClickListener {

    ButtonCalibriBold saveBut;
    private Toolbar toolbar;
    SwitchCompat enableVoiceRecording, enableVideoRecording;
    /**
     * Copied from the stored user and written back unchanged on success, because no control on
     * this screen edits it.
     */
    String selectedCurrency;
    private User user;
    /**
     * Holds the language in effect when the screen opened. selectedLang holds the toggle's pending
     * choice and is compared against it after a successful save.
     */
    private String lang;
    private String selectedLang;
    /**
     * Set as soon as the toggle fires, even if the user later toggles back to the original
     * language.
     */
    private boolean langChanged = false;
    private boolean toggleChanged = false;

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }



    @Override
    protected void initOnCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected Class<SettingsViewModel> getViewModelClass() {
        return SettingsViewModel.class;
    }

    @Override
    protected void initViews() {
        saveBut = findViewById(R.id.save_changes_but);
        saveBut.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);

        enableVoiceRecording = findViewById(R.id.enableVoiceRecording);
        enableVideoRecording = findViewById(R.id.enableVideoRecording);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    /**
     * Needs initViews to have run first, because toolbar is assigned there. With no stored user,
     * the switches keep their layout defaults and selectedCurrency stays null.
     */
    @Override
    protected void setViewsData() {
        lang = Perference.getLang(this);
        Log.e("Language", lang);
        selectedLang = Perference.getLang(this);
        user = AccountPreference.getUser();
        toolbar.setTitle(getResources().getString(R.string.settings));
        if (user != null) {
            selectedCurrency = user.getCurrency();
            enableVoiceRecording.setChecked(user.isEnableVoiceRecording());
            enableVideoRecording.setChecked(user.isEnableVideoRecording());
        }

        ToggleButtonLayout langToggle = findViewById(R.id.verify_method);
        // Any code other than "ar" preselects English.
        if (lang.equals("ar"))
            langToggle.setToggled(R.id.arabic, true);
        else
            langToggle.setToggled(R.id.english, true);

        langToggle.setOnToggledListener((toggleButtonLayout, toggle, userInitiated) -> {
            langChanged = true;
            selectedLang = toggle.getId() == R.id.english ? "en" : "ar";
            // The listener type expects a return value, so the lambda returns null.
            return null;
        });
        enableVideoRecording.setOnCheckedChangeListener((buttonView, isChecked) -> toggleChanged = true);
        enableVoiceRecording.setOnCheckedChangeListener((buttonView, isChecked) -> toggleChanged = true);
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getChangeSettingsObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;
                // A SUCCESS with a status other than 200 shows the server's message and keeps the
                // screen open.
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 200) {
                        // The stored user changes only after the server answers 200, so a failed
                        // request leaves the local settings as they were.
                        if(user != null) {
                            user.setEnableVideoRecording(enableVideoRecording.isChecked());
                            user.setEnableVoiceRecording(enableVoiceRecording.isChecked());
                            user.setCurrency(selectedCurrency);
                            AccountPreference.registerData(user);
                        }
                        // Restarts only when the language really changed. For example, switching
                        // from "en" to Arabic and back to English sets langChanged, but
                        // selectedLang equals lang again, so the screen just finishes.
                        if(langChanged && !lang.equals(selectedLang))
                            changeLanguageAction(selectedLang);
                        else finish();
                    }else
                        Toast.makeText(this,state.fetchData().getMessage(),Toast.LENGTH_LONG).show();
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * The request body carries only the two switch states under the keys the server reads.
     * Language is applied locally once the request succeeds.
     */
    private void changeSetting() {
        Map<String, Object> body = new HashMap<>();
        body.put("enableVoiceRecording", enableVoiceRecording.isChecked());
        body.put("enableVideoRecording", enableVideoRecording.isChecked());
        viewModel.changeSettings(body);
    }

    /**
     * Applies and stores the language, then replaces the whole task with Main2Activity.
     */
    public void changeLanguageAction(String lang) {
        setLanguageWithoutNotification(lang);
        Perference.setLang(this,lang);
        moveToMainActivity();
    }

    /**
     * The flags clear every activity in the task, and finish also ends this screen explicitly.
     */
    private void moveToMainActivity(){
        Intent i = new Intent(this, Main2Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    @Override
    public void onClick(View v) {
        // The save button is the only view registered with this listener.
        if (v.getId() == saveBut.getId()) {
            changeSetting();
        }

    }

    @Override
    protected int getContentResourceID() {
        return R.layout.setting_activity;
    }

}
