/*
 * Signs a user in with an e-mail or user name and a password, typed in or filled in by
 * FingerBiometricAuthenticator when a stored fingerprint account is recognised. initViews wires
 * the buttons, the language switch and the validation callback, then starts listening for a
 * fingerprint. signIn hands the credentials to the AutViewModel inherited from
 * SocialMedialActivity, and the login observer added in initViewModelListeners reacts to its
 * loading, success and error states. On success the account is saved through the view model, and
 * handleLoggedUser either opens verification or calls the inherited moveToNext.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;

/**
 * Sign-in with e-mail or user name and password. The account is stored (added to the saved
 * accounts), then a phone or e-mail that is not verified yet is verified first; otherwise the
 * home screen opens.
 */
public class LoginActivity extends SocialMedialActivity {

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    /**
     * Kept for the life of the screen; its fingerprint listener is cancelled by the lifecycle
     * observer when this activity is destroyed.
     */
    FingerBiometricAuthenticator fingerBiometricAuthenticator;

    public static void start(Context context) {
        // No intent flags are set, so the sign-in screen goes on top of the caller's task.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        // Reaching this screen means the language is chosen, so the picker is not shown again.
        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
    }

    @Override
    protected void initViews() {
        // The base initViews wires the Google button, so this layout must also contain
        // R.id.btn_google.
        super.initViews();
        Logger.logEvent(this, "login");
        emailLayout = findViewById(R.id.email_til);
        passwordLayout = findViewById(R.id.password_til);
        ButtonCalibriBold loginButton = findViewById(R.id.btn_login);
        TextView forgetPasswordTv = findViewById(R.id.tv_forget_password);
        TextView registerTv = findViewById(R.id.tv_register);
        TextView languageTv = findViewById(R.id.language_tv);

        loginButton.setOnClickListener(v -> {
            // Both fields must be non-empty before a request is sent; the text goes out as typed,
            // without trimming.
            if (validateInputs())
                signIn(emailLayout.getEditText().getText().toString(), passwordLayout.getEditText().getText().toString());
        });
        forgetPasswordTv.setOnClickListener(v -> startActivity(new Intent(this, ForgetPasswordActivity.class)));
        registerTv.setOnClickListener(v -> Register1Activity.start(this));

        // The label names the language a tap switches to.
        if (Perference.getLang(this).equals("en"))
            languageTv.setText(getString(R.string.arabic));
        else
            languageTv.setText(getString(R.string.english));
        // A fresh intent for this same screen is passed, so after the switch a new LoginActivity
        // opens in the other language and this one finishes; typed text is not carried over.
        languageTv.setOnClickListener(v -> ChangeLang(new Intent(this, LoginActivity.class)));

        Utils.removeValidation(emailLayout.getEditText(), validationClicked);
        Utils.removeValidation(passwordLayout.getEditText(), validationClicked);

        // Runs last, so the input layouts already exist when a recognised fingerprint fills them.
        initFingerBiometricAuthenticator();
    }

    private void initFingerBiometricAuthenticator() {
        // A recognised fingerprint fills in the stored e-mail and password and signs in.
        fingerBiometricAuthenticator = new FingerBiometricAuthenticator() {
            // Left empty because this screen only listens for a fingerprint and never opens the
            // approval dialog that calls moveToNext.
            @Override
            void moveToNext() {
            }

            @Override
            Context getContext() {
                return LoginActivity.this;
            }

            @Override
            FragmentActivity getHostActivity() {
                return LoginActivity.this;
            }

            @Override
            void setAccountData(String email, String password) {
                emailLayout.getEditText().setText(email);
                passwordLayout.getEditText().setText(password);
                signIn(email, password);
            }
        };
        fingerBiometricAuthenticator.initFingerAuth();
    }

    /**
     * Only action 1 re-runs validateInputs; other action codes are ignored. As a field initialiser
     * it is set at construction, before initViews hands it to Utils.removeValidation.
     */
    ValidationClicked validationClicked = action -> {
        if (action == 1)
            validateInputs();
    };

    private boolean validateInputs() {
        // Both fields are checked on every call with no early return, so with both empty both
        // errors show at once and false is returned.
        boolean isValid = true;
        if (!ValidationUtils.isNotEmpty(emailLayout.getEditText().getText().toString())) {
            emailLayout.setError(getResources().getString(R.string.login_email_or_username_required));
            emailLayout.setErrorEnabled(true);
            isValid = false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        if (!ValidationUtils.isNotEmpty(passwordLayout.getEditText().getText().toString())) {
            passwordLayout.setError(getResources().getString(R.string.login_password_required));
            passwordLayout.setErrorEnabled(true);
            isValid = false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }
        return isValid;
    }

    private void signIn(String mail, String password) {
        // The current language and the UUID from Perference go with the credentials; the answer
        // arrives on getLoginObserver.
        viewModel.signInWithMailAndPassword(mail, password, Perference.getLang(this), Perference.getUUID());
    }

    @Override
    protected void initViewModelListeners() {
        // The base class registers the social sign-in observer; this adds the one for e-mail
        // sign-in.
        super.initViewModelListeners();
        viewModel.getLoginObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading())
                        showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (state.fetchData() == null) {
                        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    } else if (state.fetchData().getStatusCode() == 200 && state.fetchData().getStudent() != null) {
                        // The preferences of the previous account are wiped before the new one
                        // is stored; the language choice is kept.
                        SharedPrefUtil.getSharedPref(getApplicationContext()).clear();
                        SharedPrefUtil.getSharedPref(getApplicationContext()).write("isSelectLang", true);
                        viewModel.handleLoggedUser(state.fetchData());
                        Logger.logEvent(this, "emailLogin");
                        handleLoggedUser(state.fetchData());
                    } else {
                        // Any status other than 200, or a 200 without a student, shows the
                        // server's own message.
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getResources().getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * A phone, then an e-mail, that is not verified yet goes to verification; otherwise the home
     * screen opens.
     */
    private void handleLoggedUser(ResponseModel response) {
        User user = response.getStudent();
        // The phone is checked first, so with both unverified the phone is verified first. An
        // empty phone skips to the e-mail check, and an empty e-mail skips to the home screen.
        if (!response.isPhoneValidate() && ValidationUtils.isNotEmpty(user.getPhone())) {
            VerificationActivity.start(this, user.getPhone(), VerificationActivity.VerificationType.PHONE, VerificationActivity.VerificationSource.VERIFY);
        } else if (!response.isEmailValidate() && ValidationUtils.isNotEmpty(user.getEmail())) {
            VerificationActivity.start(this, user.getEmail(), VerificationActivity.VerificationType.EMAIL, VerificationActivity.VerificationSource.VERIFY);
        } else {
            // Opens the home screen only when Helper.getDeepLinkIntent returns an intent.
            moveToNext(response);
        }
    }
}
