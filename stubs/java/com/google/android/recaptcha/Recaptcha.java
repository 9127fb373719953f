// Stand-in for the reCAPTCHA Enterprise client: no verification service, only the calls this app makes.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Recaptcha {

    public static Task<RecaptchaTasksClient> getTasksClient(Application application, String siteKey) {
        return Tasks.forResult(new RecaptchaTasksClient() {
        });
    }
}
