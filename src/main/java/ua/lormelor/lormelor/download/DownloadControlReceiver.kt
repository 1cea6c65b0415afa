/*
 * Handles the pause, resume and cancel buttons of download notifications, choosing the branch from
 * the "action" string extra. Each branch updates the current video id in DownloadRepository and
 * sends the matching command to MyDownloadService. Pausing also posts a notification whose resume
 * button broadcasts back to this receiver with the resume action, and resuming cancels that
 * notification by its id. A missing or unknown action does nothing.
 */
package ua.lormelor.lormelor.download

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.utg.prostotv.mobile.R
import logging.Logger
import androidx.media3.exoplayer.offline.DownloadService
import downloads.DownloadTracker as DownloadRepository

class DownloadControlReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context ends handling, because every branch needs it to send commands.
        context ?: return
        // A null intent gives a null action that matches no branch, so the intent!! calls below
        // only run when an intent is present.
        val action = intent?.getStringExtra("action")
        Logger.log("action $action")
        when (action) {
            "download_action_pause" -> {
                Logger.log("PAUSE")
                // Records which video was paused; a missing "video_id" extra gives 0.
                DownloadRepository.setCurrentVideoId(intent!!.getLongExtra("video_id", 0))
                // pause downloads
                DownloadService.sendPauseDownloads(context, MyDownloadService::class.java, false)
                showResumeNotification(context)
            }
            "download_action_resume" -> {
                Logger.log("RESUME")
                DownloadRepository.setCurrentVideoId(0)
                // resume downloads
                DownloadService.sendResumeDownloads(context, MyDownloadService::class.java, false)
                cancelResumeNotification(context)
            }
            "download_action_cancel" -> {
                DownloadRepository.setCurrentVideoId(0)
                // A missing "request_id" becomes an empty string, which is still passed on as the
                // download id.
                val downloadId = intent!!.getStringExtra("request_id") ?: ""
                Logger.log("CANCEL $downloadId")
                // remove the download
                DownloadService.sendRemoveDownload(context, MyDownloadService::class.java, downloadId, false)
            }
        }
    }

    private fun showResumeNotification(context: Context) {
        MyDownloadService.createNotificationChannel(context)
        Logger.log("pushResumeNotification")
        // Explicit intent targeting this receiver, so tapping the button arrives back here in the
        // resume branch.
        val resumeIntent = Intent(context, DownloadControlReceiver::class.java).apply {
            putExtra("action", "download_action_resume")
        }
        // The fixed request code 1 means every pause reuses the same PendingIntent slot instead of
        // creating a new one.
        val resumePendingIntent = PendingIntent.getBroadcast(
            context,
            1,
            resumeIntent,
            PendingIntent.FLAG_MUTABLE
        )
        val builder = NotificationCompat.Builder(context, "download_channel")
            .setSmallIcon(R.drawable.ic_pause)
            .setContentTitle(context.getString(R.string.download_paused))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setShowWhen(false)
            .addAction(R.drawable.ic_play, context.getString(R.string.download_resume), resumePendingIntent)
        // Without POST_NOTIFICATIONS the downloads are still paused, but no resume notification
        // appears.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Logger.log("PERMISSION_GRANTED")
            // Id 10002 must match the id that cancelResumeNotification cancels.
            NotificationManagerCompat.from(context).notify(10002, builder.build())
        }
    }

    private fun cancelResumeNotification(context: Context) {
        // Removes the notification posted by showResumeNotification, using the same id.
        NotificationManagerCompat.from(context).cancel(10002)
    }

    companion object
}
