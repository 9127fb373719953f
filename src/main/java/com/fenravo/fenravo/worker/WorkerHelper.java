package com.fenravo.fenravo.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenravo.fenravo.Utils.Perference;

import java.util.concurrent.TimeUnit;

public class WorkerHelper {

    /**
     * Cancels every WorkManager job of the app, not only reminders, then calls
     * Perference.setCompleteLoginOrInterSignUp.
     */
    public static void cancelAllWorks(Context context) {
        WorkManager.getInstance(context).cancelAllWork();
        Perference.setCompleteLoginOrInterSignUp(context);
    }

    /**
     * Same cancellation, without touching Perference.
     */
    public static void cancelWorks(Context context) {
        WorkManager.getInstance(context).cancelAllWork();
    }

    /**
     * Schedules a RegistrationWorker a day from now with the given type ("sign_up" reminds to
     * complete the registration). Finishing the registration cancels it through cancelAllWorks.
     */
    public static void createRegistrationsWorkManagers(Context context , String type) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegistrationWorker.class)
                .setInputData(new Data.Builder().putString("type", type).build())
                .setInitialDelay(1, TimeUnit.DAYS)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

}
