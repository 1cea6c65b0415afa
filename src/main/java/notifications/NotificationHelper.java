/*
 * Builds a reminder notification for a programme, then arms an RTC_WAKEUP alarm whose broadcast
 * PendingIntent carries it to NotificationPublisher. Cancelling rebuilds a matching PendingIntent
 * to disarm that alarm. The programme id is the key throughout: it is the broadcast request code,
 * the NOTIFICATION_ID_KEY extra and, cast to int, the notification id. The channel is created
 * before every build and every show, so it exists on API 26 and later whichever path runs first.
 */
package notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.utg.prostotv.mobile.R;

import logging.Logger;
import ua.lormelor.lormelor.NotificationPublisher;

/**
 * Programme reminders: a notification built ahead of time and handed by an alarm to
 * NotificationPublisher, which shows it.
 */
public class NotificationHelper {

    /**
     * createChannel reuses this id, so repeated calls update the existing channel's name rather
     * than adding new channels.
     */
    public static final String CHANNEL_ID = "epg_reminders";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    private NotificationManager getManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.epg_reminders_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Shows the notification under the programme's id.
     */
    public void show(long id, Notification notification) {
        createChannel();
        // The long id is narrowed to int, so ids that agree in their low 32 bits share one
        // notification slot. For example, 1 and 4294967297 both become 1.
        getManager().notify((int) id, notification);
    }

    /**
     * Hands the notification to NotificationPublisher at its own time (notification.when).
     */
    public void schedule(Context context, long id, Notification notification) {
        scheduleAt(context, id, notification, notification.when);
    }

    private static PendingIntent publisherIntent(Context context, long id, Notification notification) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID_KEY, id);
        // cancelReminder passes null here. Extras play no part in intent matching, so the
        // resulting PendingIntent still matches the armed one.
        if (notification != null) {
            intent.putExtra(NotificationPublisher.NOTIFICATION_KEY, notification);
        }
        // With the id as request code, each programme gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so rescheduling the same id
        // swaps in the new notification.
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void scheduleAt(Context context, long id, Notification notification, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Logger.log("schedule reminder %s at %s", id, time);
        // set is inexact on API 19 and later, so the reminder may arrive somewhat after time.
        // Setting an alarm again with the same PendingIntent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, publisherIntent(context, id, notification));
    }

    private Notification build(Activity activity, long start, String title, String channel, Intent intent, Bitmap image) {
        createChannel();
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(title)
                .setContentText(channel)
                .setWhen(start)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (image != null) {
            builder.setLargeIcon(image);
        }
        return builder.build();
    }

    /**
     * Reminds of the programme starting at start (ms): the notification comes delay ms before
     * it, and opens intent when tapped.
     */
    public void setReminder(Activity activity, long start, long delay, String title, String channel,
                            long id, Intent intent, Bitmap image) {
        Notification notification = build(activity, start, title, channel, intent, image);
        // Example: a start of 20:00 with a delay of 600000 fires at 19:50. A delay larger than the
        // time left puts the alarm in the past, and AlarmManager then fires it at once.
        scheduleAt(activity, id, notification, start - delay);
    }

    /**
     * Cancels the programme's pending alarm and removes its notification if shown.
     */
    public void cancelReminder(Activity activity, long start, String title, String channel,
                               long id, Intent intent, Bitmap image) {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Only the id, used as request code, and the publisher target take part in matching.
        // Without a prior schedule there is nothing to cancel.
        alarmManager.cancel(publisherIntent(activity, id, null));
        getManager().cancel((int) id);
    }
}
