package com.fenravo.fenravo.view.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.fenravo.fenravo.R;

/**
 * Fingerprint sign-in. After sign-up the user may approve it, which keeps the e-mail and the
 * password on the device; later a recognised fingerprint hands them to setAccountData. Without
 * fingerprint hardware or an enrolled finger canAuthenticate is false and nothing is offered.
 */
public abstract class FingerBiometricAuthenticator {

    private static final String fingerPref = "fingerPref";
    private static final String emailKey = "email";
    private static final String passwordKey = "password";

    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;

    abstract void moveToNext();

    abstract Context getContext();

    abstract FragmentActivity getHostActivity();

    abstract void setAccountData(String email, String password);

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(fingerPref, Context.MODE_PRIVATE);
    }

    /**
     * Prepares the fingerprint reader. When an account was approved for fingerprint sign-in, it
     * listens for a finger until the host screen is destroyed.
     */
    void initFingerAuth() {
        fingerprintManager = FingerprintManagerCompat.from(getContext());
        String email = getPreferences().getString(emailKey, null);
        String password = getPreferences().getString(passwordKey, null);
        if (email == null || password == null || !canAuthenticate())
            return;
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                setAccountData(email, password);
            }
        }, null);
        getHostActivity().getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY)
                cancellationSignal.cancel();
        });
    }

    boolean canAuthenticate() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Asks whether the new account may sign in by fingerprint. Either answer then calls
     * moveToNext.
     */
    void showDialogForApproveRegisterAccount(String email, String password) {
        new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.finger_login_title)
                .setMessage(R.string.finger_login_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    getPreferences().edit()
                            .putString(emailKey, email)
                            .putString(passwordKey, password)
                            .apply();
                    moveToNext();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> moveToNext())
                .show();
    }
}
