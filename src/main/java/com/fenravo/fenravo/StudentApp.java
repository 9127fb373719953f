/*
 * Runs once per process start: onCreate stores the instance for getInstance, plants a Timber debug
 * tree, initialises Realm and creates the notification channel.
 */
package com.fenravo.fenravo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.fenravo.common.Constants;

import io.realm.Realm;
import timber.log.Timber;

/**
 * The application. getInstance serves as a context anywhere, including for starting activities
 * with FLAG_ACTIVITY_NEW_TASK.
 */
public class StudentApp extends Application {

    private static StudentApp instance;

    public static StudentApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null to any code that runs before this line.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        // Realm must be initialised before any Realm instance is opened, such as one that stores
        // teachers as User objects.
        Realm.init(this);
        createNotificationChannel();
    }

    /**
     * The channel the registration reminders are posted on.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so below it notifications are posted
        // without one. Creating the channel again with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constants.CHANNEL_ID,
                    getString(R.string.app_name_student), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
