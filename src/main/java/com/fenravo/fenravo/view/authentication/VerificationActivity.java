/*
 * Sends a verification code to an email address or phone number and then checks the code the user
 * types. Setup requests a code according to the source extra (forgot password or account
 * verification), and three view-model observers drive a loading dialog, toasts and, on status 200,
 * the next step. A successful send shows the target in the message and starts a 60-second
 * countdown that keeps resend disabled. A successful check either marks the user's email or mobile
 * as activated and restarts into Main2Activity, or stores the returned access token and opens the
 * password reset screen. Every request reuses one map built from the intent extras plus the
 * language.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.callBacks.ValidationClicked;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.viewModel.VerificationViewModel;

import java.util.HashMap;

import timber.log.Timber;

public class VerificationActivity extends BaseMVVMActivity<VerificationViewModel> {


    /**
     * Extra keys written by start and read back through getIntent in sendCode, getDataMap and the
     * validate observer.
     */
    public static String verificationData = "verificationData";
    public static String verificationSource = "verificationSource";
    public static String verificationType = "verificationType";
    Intent intent;


    TextViewCalibriBold verificationMessage;

    private TextInputLayout codeLayout;
    /**
     * Passed to Utils.removeValidation for the code field; a value of 1 reruns validInputs, which
     * sets or clears the required-code error.
     */
    ValidationClicked validationClicked = i -> {
        if (i == 1) {
            validInputs();
        }
    };

    private TextViewCalibriBold tvResend;

    /**
     * The type and source enums are Serializable, so they travel as serializable extras and are
     * read back with getSerializableExtra and a cast.
     */
    public static void start(Context context, String data, VerificationType type, VerificationSource source) {
        Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra(VerificationActivity.verificationData, data);
        intent.putExtra(VerificationActivity.verificationSource, source);
        intent.putExtra(VerificationActivity.verificationType, type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_verification;
    }

    @Override
    protected Class<VerificationViewModel> getViewModelClass() {
        return VerificationViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        verificationMessage = findViewById(R.id.verification_message);
        codeLayout = findViewById(R.id.textInputLayout);
        Utils.removeValidation(codeLayout.getEditText(), validationClicked);

        ButtonCalibriBold button = findViewById(R.id.btn_submit);
        tvResend = findViewById(R.id.tv_resend);

        // Submit adds the trimmed code to the shared request map, so the "code" key stays in that
        // map for later resend requests too.
        button.setOnClickListener(view -> {
            if (validInputs()) {
                HashMap<String, String> dataMap = getDataMap();
                dataMap.put("code", codeLayout.getEditText().getText().toString().trim());
                viewModel.validateCodeRequest(dataMap);
            }
        });

        tvResend.setOnClickListener(view -> {
            sendCode();
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }


    /**
     * Returns false and shows the required-code error when ValidationUtils.isNotEmpty rejects the
     * raw, untrimmed text; otherwise it hides the error.
     */
    private boolean validInputs() {
        if (!ValidationUtils.isNotEmpty(codeLayout.getEditText().getText().toString())) {
            codeLayout.setError(getResources().getString(R.string.verification_code_required));
            codeLayout.setErrorEnabled(true);
            return false;
        }
        codeLayout.setErrorEnabled(false);
        return true;
    }

    @Override
    protected void setViewsData() {
        // Opening the screen sends the first code right away, with no tap needed.
        sendCode();
    }

    @Override
    protected void initViewModelListeners() {
        // Result of the forgot-password send: status 200 also saves the returned access token and
        // starts the countdown, 404 or 403 closes the screen, and any other status only shows the
        // toast.
        viewModel.getForgetPasswordObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading())
                        showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (state.fetchData().getStatusCode() == 200) {
                        verificationMessage.setText(getString(R.string.verification_message, getIntent().getStringExtra(verificationData)));
                        AccountPreference.setAccessToken(state.fetchData().getAccessToken());
                        startCounter();
                    } else if (state.fetchData().getStatusCode() == 404 || state.fetchData().getStatusCode() == 403) {
                        finish();
                    }

                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // Result of the verification send: like the forgot-password case but saves no token, and
        // 304 also closes the screen.
        viewModel.getVerificationCodeObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading())
                        showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (state.fetchData().getStatusCode() == 200) {
                        verificationMessage.setText(getString(R.string.verification_message, getIntent().getStringExtra(verificationData)));
                        startCounter();
                    } else if (state.fetchData().getStatusCode() == 404 || state.fetchData().getStatusCode() == 403 || state.fetchData().getStatusCode() == 304) {
                        finish();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // Result of checking the typed code; a success state carrying null data is shown as a
        // server error.
        viewModel.getValidateCodeObserver().observe(this, state -> {
            switch (state.whichState()) {
                case LOADING:
                    if (state.isLoading())
                        showAlertDialog();
                    else hideAlertDialog();
                    break;
                case SUCCESS:
                    if (state.fetchData() != null) {
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                        if (state.fetchData().getStatusCode() == 200) {
                            VerificationSource source = (VerificationSource)
                                    getIntent().getSerializableExtra(verificationSource);
                            Timber.v("SOURCE " + source);
                            if (source == VerificationSource.VERIFY) {
                                User user = AccountPreference.getUser();
                                // With no stored user, it goes to login instead of updating
                                // activation flags, and this screen is left open.
                                if (user == null) {
                                    LoginActivity.start(this);
                                    return;
                                }
                                // Any type other than EMAIL, including a missing extra, marks the
                                // mobile number as activated.
                                if (getIntent().getSerializableExtra(VerificationActivity.verificationType) == VerificationType.EMAIL)
                                    user.setMailActivated(true);
                                else user.setMobileActivated(true);
                                AccountPreference.registerData(user);
                                intent=new Intent(VerificationActivity.this,Main2Activity.class);
                                // NEW_TASK with CLEAR_TASK drops this screen and the rest of the
                                // back stack, so Back cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (source == VerificationSource.FORGET_PASSWORD) {
                                // Creates an empty User when none is cached, so the token has
                                // somewhere to go before ResetPasswordActivity opens.
                                if (AccountPreference.user == null)
                                    AccountPreference.user = new User();
                                AccountPreference.user.setAccessToken(state.fetchData().getAccessToken());
                                ResetPasswordActivity.start(this);
                            }
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    /**
     * Builds a deep-link intent from the intent field; only when Helper returns one does it close
     * the socket and start that intent.
     */
    private void moveToNext() {
        Intent intent = Helper.getDeepLinkIntent(this, this.intent);
        if (intent != null) {
            SocketClientListener.closeSocket();
            startActivity(intent);
        }
    }


    /**
     * A missing or unknown source closes the screen, so every launch needs the source that start
     * puts in.
     */
    private void sendCode() {
        VerificationSource source = (VerificationSource)
                getIntent().getSerializableExtra(verificationSource);
        if (source == VerificationSource.FORGET_PASSWORD) {
            viewModel.sendForgetPassword(getDataMap());
        } else if (source == VerificationSource.VERIFY) {
            viewModel.sendVerificationCode(getDataMap());
        } else {
            finish();
        }
    }

    /**
     * One map is reused for all requests, so entries added earlier (such as "code") stay for later
     * calls.
     */
    HashMap<String, String> map = new HashMap<>();

    private HashMap<String, String> getDataMap() {
        // Without a type extra, only "lang" is sent; otherwise the key is "email" for EMAIL and
        // "phone" for any other type.
        if (getIntent().getSerializableExtra(VerificationActivity.verificationType) != null) {
            VerificationType type = (VerificationType)
                    getIntent().getSerializableExtra(VerificationActivity.verificationType);
            map.put(type == VerificationType.EMAIL ? "email" : "phone",
                    getIntent().getStringExtra(VerificationActivity.verificationData));
        }
        map.put("lang", Perference.getLang(this));
        return map;
    }

    CountDownTimer timer;

    /**
     * Resend is disabled immediately, and any running timer is cancelled so two countdowns never
     * write to the same label. The timer runs 60000 ms with 1000 ms ticks, and the label shows
     * whole seconds by integer division, so 42500 ms remaining displays 42.
     */
    private void startCounter() {
        tvResend.setEnabled(false);
        if (timer != null)
            timer.cancel();

        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvResend.setText(getResources().getString(R.string.resend_code_message,
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                tvResend.setText(getResources().getString(R.string.resend_code));
                tvResend.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating views of a destroyed activity.
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Chooses whether the data extra is sent as "email" or "phone" and which activation flag is
     * set after a successful check.
     */
    public enum VerificationType {
        PHONE, EMAIL
    }

    public enum VerificationSource {FORGET_PASSWORD, VERIFY}
}
