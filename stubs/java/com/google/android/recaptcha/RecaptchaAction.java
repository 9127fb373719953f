// Stand-in for the reCAPTCHA Enterprise client: no verification service, only the calls this app makes.
package com.google.android.recaptcha;

/** Used only as a parameter type by the app. */
public final class RecaptchaAction {

    private RecaptchaAction() {
    }
}
