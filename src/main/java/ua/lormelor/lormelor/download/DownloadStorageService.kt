/*
 * Pauses downloads while storage is full and resumes them once space is available. onStartCommand
 * makes the service foreground with a "storage full" notification, records the video currently
 * downloading, sets the STORAGE pause reason, sends a pause command and starts polling. The
 * polling coroutine runs in a main-thread scope and reads storage usage on the IO dispatcher every
 * five seconds. Once usage falls below 99 percent, it resumes downloads and stops the service.
 * onDestroy cancels the polling job and clears the pause reason.
 */
package ua.lormelor.lormelor.download

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import androidx.media3.exoplayer.offline.DownloadService
import downloads.DownloadTracker as DownloadRepository
import downloads.DownloadTracker.Model.State as DownloadStatus
import downloads.DownloadTracker.PauseReason
import kotlinx.coroutines.delay

class DownloadStorageService : Service() {

    /**
     * Parent job of every coroutine in scope, so cancelling it in onDestroy ends the polling loop.
     */
    private val job = Job()
    /**
     * The main dispatcher keeps sendResumeDownloads and stopSelf on the main thread, while the IO
     * part switches context explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Stops polling if the service is destroyed while storage is still full.
        job.cancel()
        DownloadRepository.setPauseReason(null)
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                10004,
                buildStorageFullNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(10004, buildStorageFullNotification())
        }

        // Takes the first DOWNLOADING item's video id, or 0 when nothing is downloading.
        val videoId =
            DownloadRepository.downloadsState.value.items.firstOrNull { it.state == DownloadStatus.DOWNLOADING }?.videoId ?: 0L
        DownloadRepository.setCurrentVideoId(videoId)
        DownloadRepository.setPauseReason(PauseReason.STORAGE)
        // pause downloads
        DownloadService.sendPauseDownloads(this, MyDownloadService::class.java, false)
        // Each start command launches another polling coroutine in the same scope.
        startListenStorage()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The channel is created first so that "download_channel" exists before the notification is
     * built.
     */
    private fun buildStorageFullNotification(): Notification {
        MyDownloadService.createNotificationChannel(this)
        return NotificationCompat.Builder(
            this,
            "download_channel"
        )
            .setSmallIcon(R.drawable.ic_disc_full)
            .setContentTitle(getString(R.string.download_storage_full))
            .setContentText(getString(R.string.download_storage_full_text))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(false)
            .build()
    }

    private fun startListenStorage() {
        scope.launch {
            while (true) {
                // Reading storage usage happens off the main thread, then the result is used back
                // on the main dispatcher.
                val percentUsed = withContext(Dispatchers.IO) { DownloadRepository.storagePercentUsed() }
                Logger.log("percentUsed $percentUsed")
                // For example, 98 resumes downloads, while 99 or 100 waits another interval.
                if (percentUsed < 99) {
                    Logger.log("resume")
                    // resume downloads
                    DownloadService.sendResumeDownloads(this@DownloadStorageService, MyDownloadService::class.java, false)
                    // onDestroy then clears the pause reason and the storage-full notification goes.
                    stopSelf()
                    return@launch
                }
                // Usage is polled every few seconds rather than in a tight loop.
                delay(STORAGE_POLL_INTERVAL)
            }
        }
    }

    companion object {
        /**
         * Delay in milliseconds between storage checks, so 5000 means five seconds.
         */
        private const val STORAGE_POLL_INTERVAL = 5000L
    }
}
