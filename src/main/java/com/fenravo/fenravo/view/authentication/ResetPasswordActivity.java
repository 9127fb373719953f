/*
 * Lets the user enter and confirm a new password and sends it through
 * AutViewModel.requestResetPassword. observeChanges builds a combined stream of both fields that
 * updates their error messages, and its result enables or disables the reset button. initViews
 * must call it before subscribing, because that is where observable is assigned. The click handler
 * checks the same two rules again before sending, and a 200 response opens LoginActivity in a
 * fresh task.
 */
package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.viewModel.AutViewModel;

import io.reactivex.Observable;

public class ResetPasswordActivity extends BaseMVVMActivity<AutViewModel> {
    ButtonCalibriBold btnReset;
    EditTextUniqueLight etPassword, etConfirmPassword;
    TextInputLayout passwordLayout, confirmPasswordLayout;
    Observable<Boolean> observable;

    /**
     * Starts the activity from any context, with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ResetPasswordActivity.class));
    }

    @Override
    protected Class<AutViewModel> getViewModelClass() {
        return AutViewModel.class;
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void setViewsData() {
    }

    @Override
    protected void initViews() {

        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_password_confirm);
        passwordLayout = findViewById(R.id.textInputLayout);
        confirmPasswordLayout = findViewById(R.id.textInputLayout2);
        btnReset = findViewById(R.id.btn_reset);
        // Must come before the subscribe below, since observable stays null until observeChanges
        // assigns it.
        observeChanges();
        // The subscription is held in the view model's composite disposable; errors and completion
        // are ignored, so the button keeps whatever state it last had.
        viewModel.getCompositeDisposable().add(observable.subscribe(b -> btnReset.setEnabled(b), e -> {
        }, () -> {
        }));

        // The click does not rely on the button's enabled state alone: it re-checks both rules,
        // and nothing is sent if either fails.
        btnReset.setOnClickListener(view -> {
                    if (ValidationUtils.ValidPassword(etPassword.getText().toString())) {
                        if (ValidationUtils.MatchText(etPassword.getText().toString(), etConfirmPassword.getText().toString())) {
                            viewModel.requestResetPassword(etPassword.getText().toString());
                        }
                    }

                }
        );

    }


    @Override
    protected void initViewModelListeners() {
        viewModel.getResetPasswordObserver().observe(this, responseState -> {
            switch (responseState.whichState()) {
                case LOADING:
                    if (responseState.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;

                case SUCCESS:
                    // The server message is shown for every successful response, including non-200
                    // ones.
                    Toast.makeText(ResetPasswordActivity.this, responseState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (responseState.fetchData().getStatusCode() == 200) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every existing activity of the
                        // task, so Back cannot return to the reset flow; finish also closes this
                        // one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;

                case ERROR:
                    Toast.makeText(this, getResources().getString(responseState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }


    // Emits whether both fields are valid, updating the field errors on every change
    public void observeChanges() {
        observable = Observable.combineLatest(
                RxTextView.textChanges(etPassword).skip(1).map(CharSequence::toString),
                RxTextView.textChanges(etConfirmPassword).skip(1).map(CharSequence::toString),
                (password, confirmPassword) -> {
                    boolean isValid = true;
                    boolean passValidation = ValidationUtils.ValidPassword(password);
                    boolean matchValidation = ValidationUtils.MatchText(password, confirmPassword);

                    if (!passValidation) {
                        passwordLayout.setError(getResources().getString(R.string.new_password_required));
                        passwordLayout.setErrorEnabled(true);
                        // a mismatch shown earlier no longer applies
                        confirmPasswordLayout.setErrorEnabled(false);

                    } else {
                        passwordLayout.setErrorEnabled(false);
                        // The match is only judged once the password itself passes, and the
                        // mismatch message is put on both fields.
                        if (!matchValidation) {

                            confirmPasswordLayout.setError(getResources().getString(R.string.password_not_match));
                            passwordLayout.setError(getResources().getString(R.string.password_not_match));

                            confirmPasswordLayout.setErrorEnabled(true);
                            passwordLayout.setErrorEnabled(true);

                        } else {
                            confirmPasswordLayout.setErrorEnabled(false);
                            passwordLayout.setErrorEnabled(false);

                        }
                    }

                    // True only when the password passes ValidPassword and both texts match.
                    if (!passValidation || !matchValidation) {
                        isValid = false;
                    }
                    return isValid;
                });

    }
}
