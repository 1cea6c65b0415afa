/*
 * Shows the Notification carried in the intent under its id (0 if none is given), then schedules
 * it again or removes its EPG reminder.
 */
package ua.lormelor.lormelor;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import logging.Logger;
import notifications.NotificationHelper;
import vod.provider.EpgReminders;

public class NotificationPublisher extends BroadcastReceiver {
    public static String NOTIFICATION_ID_KEY = "notification-id";
    public static String NOTIFICATION_KEY = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
        long id = intent.getLongExtra(NOTIFICATION_ID_KEY, 0);

        Logger.log("id %s", id);
        notificationHelper.show(id, notification);

        // Times more than 300,000 ms ahead are scheduled again: 10 minutes ahead gives 600,000 and
        // is rescheduled, while 2 minutes ahead removes the reminder.
        if (notification.when - new Date().getTime() > 300_000) {
            notificationHelper.schedule(context, id, notification);
        } else {
            EpgReminders.removeReminderById(context, id);
        }
    }
}
