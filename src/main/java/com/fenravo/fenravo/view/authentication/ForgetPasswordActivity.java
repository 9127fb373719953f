/*
 * Lets a user start password recovery by email or by phone and forwards the entered address to
 * VerificationActivity with the FORGET_PASSWORD source. Two radio buttons act as one choice: each
 * listener unchecks the other, swaps which input is visible and records the mode in isEmail. The
 * next button validates only the selected input before starting verification, and the shared
 * validation callback reads isEmail to run the same check.
 */
package com.fenravo.fenravo.view.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;

public class ForgetPasswordActivity extends BaseActivity {

    private RadioButton emailRadio, phoneRadio;
    /**
     * Mirrors the selected radio button so validationClicked knows which field to check; starts
     * true to match the email radio that setViewsListeners checks.
     */
    private boolean isEmail = true;
    private EditTextUniqueLight et_phone, et_email;
    private ConstraintLayout lnPhone;
    private TextInputLayout emaillayout, phonelayout;
    private CountryCodePicker countryCodePicker;
    private ButtonCalibriBold btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        super.onCreate(savedInstanceState);
        Logger.logEvent(this, "forgotPassword");
        initViews();
        setViewsListeners();

    }

    private void setViewsListeners() {
        // The buttons uncheck each other by hand; only the newly checked one acts, since the one
        // being unchecked sees isChecked false and does nothing.
        emailRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                phoneRadio.setChecked(false);
                lnPhone.setVisibility(View.GONE);
                emaillayout.setVisibility(View.VISIBLE);
                isEmail = true;
            }
        });

        phoneRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                emailRadio.setChecked(false);
                emaillayout.setVisibility(View.GONE);
                lnPhone.setVisibility(View.VISIBLE);
                isEmail = false;
            }
        });
        // Checked only after both listeners are attached, so the email listener runs and hides the
        // phone container on first display.
        emailRadio.setChecked(true);

        btn_next.setOnClickListener(v -> {
            if (emailRadio.isChecked()) {

                // On a failed check validateEmail puts the error on the email layout and no
                // verification starts.
                if (validateEmail(et_email.getText().toString().trim())) {
                    Logger.logEvent(this, "forgotPasswordByEmail");
                    VerificationActivity.start(this, emaillayout.getEditText().getText().toString().trim(),
                            VerificationActivity.VerificationType.EMAIL,
                            VerificationActivity.VerificationSource.FORGET_PASSWORD);
                }
                isEmail = true;
            } else if (phoneRadio.isChecked()) {

                if (validatePhone()) {
                    Logger.logEvent(this, "forgotPasswordByPhone");
                    // The number passed on is the picker's country code with a plus followed by
                    // the digits typed in et_phone, bound in initViews.
                    VerificationActivity.start(this, countryCodePicker.getFullNumberWithPlus(),
                            VerificationActivity.VerificationType.PHONE,
                            VerificationActivity.VerificationSource.FORGET_PASSWORD);
                }
                isEmail = false;
            }

        });

        Utils.removeValidation(et_email, validationClicked);
        Utils.removeValidation(et_phone, validationClicked);

    }

    private void initViews() {
        emailRadio = findViewById(R.id.emailchect);
        phoneRadio = findViewById(R.id.phonecheck);
        et_phone = findViewById(R.id.et_phone);
        et_email = findViewById(R.id.et_email);
        emaillayout = findViewById(R.id.textInputLayout);
        phonelayout = findViewById(R.id.phone_tile);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        lnPhone = findViewById(R.id.codeContainer);
        btn_next = findViewById(R.id.btn_next);
        countryCodePicker.registerCarrierNumberEditText(et_phone);
    }

    /**
     * Returns whether the address passes ValidationUtils.isEmailValid, showing or clearing the
     * layout error to match.
     */
    public boolean validateEmail(String email) {
        if (!ValidationUtils.isEmailValid(email)) {

            emaillayout.setError(getResources().getString(R.string.email_invalid));
            emaillayout.setErrorEnabled(true);
            return false;
        } else {
            emaillayout.setErrorEnabled(false);
        }
        return true;
    }

    public boolean validatePhone() {
        // Relies on the picker being bound to et_phone, so an empty field fails here as well.
        if (!countryCodePicker.isValidFullNumber()) {
            phonelayout.setError(getResources().getString(R.string.mobile_number_required));

            phonelayout.setErrorEnabled(true);
            return false;
        } else {
            phonelayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Callback handed to Utils.removeValidation; on 1 it re-checks only the field for the current
     * mode, so the hidden field never shows an error.
     */
    ValidationClicked validationClicked = i -> {
        if (i == 1)
            if (isEmail) {
                validateEmail(et_email.getText().toString().trim());
            } else {
                validatePhone();
            }
    };

}
