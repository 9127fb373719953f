/*
 * Shows a title-less, full-width window where the user types a new password twice and hands it
 * back to the caller. onCreate finds the views, then observeChanges builds one combined stream
 * over both fields. Each emission from that stream redraws the field errors and enables or
 * disables Save. Save returns the first field's text under the "PASSWORD" extra with RESULT_OK and
 * finishes. Dismiss, or a touch outside the window, finishes without setting a result, so the
 * caller gets the default cancelled result.
 */
package com.fenravo.fenravo.view.dependents;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.fenravo.common.view.widget.ButtonUniqueLight;
import com.fenravo.common.view.widget.EditTextUniqueLight;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

public class ChangePasswordDialog extends AppCompatActivity {
    private EditTextUniqueLight etPassword, etConfirmPassword;
    private ButtonUniqueLight btnSave;
    private TextInputLayout passwordlayout, confirmPasswordlayout;
    /**
     * Assigned only by observeChanges, so it stays null until that method has run.
     */
    private Observable<Boolean> observable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        passwordlayout =findViewById(R.id.textInputLayout2);
        confirmPasswordlayout=findViewById(R.id.textInputLayout3);
        btnSave = findViewById(R.id.btn_save);
        ButtonUniqueLight btnDismiss = findViewById(R.id.btn_dismiss);

        // Save starts disabled because skip(1) drops each field's initial text emission, so
        // combineLatest emits nothing until both fields have been edited at least once.
        btnSave.setEnabled(false);
        // This has to come after the findViewById calls, since the streams bind to the two edit
        // texts, and before the subscribe below, which dereferences observable.
        observeChanges();
        observable.subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean isValid) {
                btnSave.setEnabled(isValid);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        btnDismiss.setOnClickListener(view -> finish());

        btnSave.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Only the first field's text is returned, untrimmed. Save can only be enabled while
            // the confirmation also passes ValidationUtils.MatchText against it.
            intent.putExtra("PASSWORD", etPassword.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
    public void observeChanges() {

        observable = Observable.combineLatest(RxTextView.textChanges(etPassword).skip(1).map(charSequence -> {

                    return charSequence.toString();
                }),
                RxTextView.textChanges(etConfirmPassword).skip(1).map(charSequence -> {
                    return charSequence.toString();
                }),
                (password, confirmPassword) -> {
                    // Length is checked on the trimmed text, so "  abc1234  " (11 characters, 7
                    // after trimming) fails, even though the untrimmed value is what Save returns.
                    boolean passwordValid = password.trim().length() >= 8;
                    boolean matchValid = ValidationUtils.MatchText(password, confirmPassword);
                    // The length error takes priority: while it shows, no mismatch message is set,
                    // and the confirm layout keeps whatever error state an earlier emission left
                    // on it.
                    if (!passwordValid) {
                        passwordlayout.setError(getResources().getString(R.string.password_restrictions));
                        passwordlayout.setErrorEnabled(true);
                    }
                    else
                    {
                        passwordlayout.setErrorEnabled(false);
                        if(!matchValid)
                        {
                            confirmPasswordlayout.setError(getResources().getString(R.string.password_not_match));
                            passwordlayout.setError(getResources().getString(R.string.password_not_match));
                            confirmPasswordlayout.setErrorEnabled(true);
                            passwordlayout.setErrorEnabled(true);

                        }
                        else
                        {
                            confirmPasswordlayout.setErrorEnabled(false);
                            passwordlayout.setErrorEnabled(false);
                        }
                    }
                    return passwordValid && matchValid;
                });
    }

}
