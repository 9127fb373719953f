// Stand-in for the reCAPTCHA Enterprise client: no verification service, only the calls this app makes.
package com.google.android.recaptcha;

/** The app only keeps a reference to it. */
public interface RecaptchaTasksClient {
}
