/*
 * Background job that reminds someone with no saved account to register. It reads the "type"
 * string from its input data and the stored user. Only when the type is present and no user is
 * stored does it show a notification, whose text and tapped destination depend on whether the type
 * is "sign_up". WorkerHelper schedules it to run a day after enqueueing.
 */
package com.fenravo.fenravo.worker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenravo.common.Constants;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.authentication.Register1Activity;

import timber.log.Timber;

public class RegistrationWorker extends Worker {

    public RegistrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        Timber.v("worker constructor");
    }

    @NonNull
    @Override
    public Result doWork() {

        String type = getInputData().getString("type");

        User user = AccountPreference.getUser();

        Timber.v("worker do work " + type + " " + (user == null));

        // With a stored user or no type nothing is shown; any type other than "sign_up" opens
        // LoginActivity.
        if (type != null && user == null) {
            if (type.equals("sign_up")) {
                displayNotification(getApplicationContext().getResources().getString(R.string.complete_your_registration_now), getApplicationContext().getResources().getString(R.string.Complete_the_registration_process_now), new Intent(getApplicationContext(), Register1Activity.class));
            } else {
                displayNotification(getApplicationContext().getResources().getString(R.string.register_with_us_now), getApplicationContext().getResources().getString(R.string.Take_your_first_step_now_register), new Intent(getApplicationContext(), LoginActivity.class));
            }
        }
        // Success is returned whether or not a notification was shown, so WorkManager does not
        // retry the job.
        return Result.success();
    }

    private void displayNotification(String taskName, String taskDesc , Intent intent) {
        // Request code 0 and no flags; tapping starts the given activity, and setAutoCancel below
        // then removes the notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(taskName)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(taskDesc));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id, so a new reminder replaces any earlier one still on display.
        int mNotificationId = 1;
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }
}
