/*
 * Lazily creates one shared reCAPTCHA tasks client and caches it in a static field for the whole
 * process. getRecaptchaTasksClient only starts an asynchronous request, and the field is filled in
 * later on the success callback. Callers must therefore allow for recaptchaTasksClient still being
 * null right after the call.
 */
package com.fenravo.fenravo.Model;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;

public class RecaptchaImpl {
    private static String token;
    public static RecaptchaTasksClient recaptchaTasksClient = null;

    public static void getRecaptchaTasksClient(Application appReference, Activity activity, RecaptchaAction action) {
        // The guard checks only for null. Calls made while the first request is still pending each
        // start another request, and whichever succeeds last is the one kept.
        if (recaptchaTasksClient == null) {
            final String SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";
            Task<RecaptchaTasksClient> client = Recaptcha.getTasksClient(appReference, SITE_KEY);
            client.addOnSuccessListener(new OnSuccessListener<RecaptchaTasksClient>() {
                @Override
                public void onSuccess(RecaptchaTasksClient tasksClient) {
                    recaptchaTasksClient = tasksClient;
                }
            }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("askdanfkladfail", e.getMessage());
                }
            });

        }
    }

}
