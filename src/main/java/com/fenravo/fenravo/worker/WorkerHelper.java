package com.fenravo.fenravo.worker;

import android.content.Context;

import androidx.work.WorkManager;

import com.fenravo.fenravo.Utils.Perference;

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

    public static void createRegistrationsWorkManagers(Context context , String type) {
    }

}
