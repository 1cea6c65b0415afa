/*
 * Runs the media3 foreground download service. It copies each download state change into
 * DownloadTracker and starts helper services: one when Wi-Fi-only downloading is on but the device
 * is not on Wi-Fi, another when storage use reaches 99 percent. It also builds the foreground
 * notification with pause and cancel actions. onCreate reads the preference and attaches the
 * download listener to the manager from DownloadUtil; onDestroy detaches it, unregisters the
 * preference listener and cancels the coroutine job.
 */
package ua.lormelor.lormelor.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import androidx.media3.exoplayer.scheduler.Scheduler
import androidx.preference.PreferenceManager

import com.utg.prostotv.mobile.R

import downloads.DownloadTracker
import logging.Logger
import network.NetworkUtil
import util.DownloadUtil

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 10001 is the foreground notification id passed to the media3 base class.
 */
class MyDownloadService : DownloadService(10001) {
    private var preferences: SharedPreferences? = null
    /**
     * Counts checkStorage calls between actual storage reads; it goes back to 0 each time a read
     * is launched.
     */
    private var storageCheckCounter = 0
    /**
     * Defaults to true, the same default used whenever "wifi_download" is read.
     */
    private var onlyWifi = true
    private val job = Job()
    /**
     * Coroutines run on the main thread under job, so cancelling job in onDestroy also drops a
     * storage check still waiting in its delay.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private fun startConnectionIfAllowed() {
        // Both conditions must hold; on Wi-Fi, or with Wi-Fi-only off, nothing is started.
        if (!NetworkUtil.isWifi(this) && onlyWifi) {
            startService(Intent(this, DownloadConnectionService::class.java))
        }
    }

    // Checks storage usage only on every tenth call.
    private fun checkStorage() {
        storageCheckCounter++
        if (storageCheckCounter < 10) return
        storageCheckCounter = 0
        // Example: calls 1 to 9 return early, and the tenth resets the counter and launches a
        // read. After one second the percentage is read off the main thread, and only a result of
        // 99 or more starts DownloadStorageService.
        scope.launch {
            delay(1000)
            val result = withContext(Dispatchers.IO) {
                DownloadTracker.storagePercentUsed()
            }
            if (result >= 99) {
                withContext(Dispatchers.Main) {
                    startService(Intent(this@MyDownloadService, DownloadStorageService::class.java))
                }
            }
        }
    }

    /**
     * Only "wifi_download" changes state here; changes to any other key are just logged with the
     * current flag.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
        when (key) {
            "wifi_download" -> {
                onlyWifi = sp.getBoolean(key, true)
                startConnectionIfAllowed()
            }
        }
        Logger.log("OnSharedPreferenceChange: key $key, onlyWifi $onlyWifi")
    }

    /**
     * The listener of the running service: media3 asks getDownloadManager only once per process,
     * so it is added to the manager in onCreate and removed in onDestroy.
     */
    private val downloadListener = object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                // The request id serves as the key for every DownloadTracker call below.
                val url = download.request.id
                Logger.log("onDownloadChanged: link $url, state ${download.state}")
                when (download.state) {
                    Download.STATE_QUEUED -> {
                        Logger.log("STATE_QUEUED")
                        DownloadTracker.updateState(url, DownloadTracker.Model.State.QUEUED)
                        startConnectionIfAllowed()
                    }
                    Download.STATE_STOPPED -> {
                        DownloadTracker.markStopped(url)
                        Logger.log("STATE_STOPPED")
                    }
                    Download.STATE_DOWNLOADING -> {
                        DownloadTracker.updateState(url, DownloadTracker.Model.State.DOWNLOADING)
                        startConnectionIfAllowed()
                        // Presetting the counter to 10 makes the next increment exceed the
                        // threshold, so each change into DOWNLOADING triggers a storage read at
                        // once and resets the count.
                        storageCheckCounter = 10
                        checkStorage()
                        Logger.log("STATE_DOWNLOADING")
                    }
                    Download.STATE_COMPLETED -> {
                        DownloadTracker.markCompleted(url)
                        Logger.log("STATE_COMPLETED")
                    }
                    Download.STATE_FAILED -> {
                        // A failed download is recorded the same way as a stopped one; the
                        // exception only reaches the log.
                        DownloadTracker.markStopped(url)
                        Logger.log("STATE_FAILED: $finalException")
                    }
                    Download.STATE_REMOVING -> {
                        Logger.log("STATE_REMOVING")
                        DownloadTracker.markStopped(url)
                    }
                    Download.STATE_RESTARTING -> Logger.log("STATE_RESTARTING")
                    else -> Logger.log("STATE_OTHER ${download.state}")
                }
                super.onDownloadChanged(downloadManager, download, finalException)
            }
        }

    /**
     * The same DownloadUtil call is used in onCreate and onDestroy, where the download listener is
     * added to and removed from the returned manager.
     */
    override fun getDownloadManager(): DownloadManager {
        val manager = DownloadUtil.getDownloadManager(applicationContext)
        return manager
    }

    override fun onCreate() {
        // The preferences are kept so that onDestroy can unregister the same listener.
        preferences = PreferenceManager.getDefaultSharedPreferences(this).apply {
            registerOnSharedPreferenceChangeListener(preferenceListener)
            onlyWifi = getBoolean("wifi_download", true)
        }
        // Added before the base service's own listener, so the tracker is updated before the
        // notification is built.
        DownloadUtil.getDownloadManager(applicationContext).addListener(downloadListener)
        super.onCreate()
    }

    override fun onDestroy() {
        Logger.log("onDestroy")
        preferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        preferences = null
        DownloadUtil.getDownloadManager(applicationContext).removeListener(downloadListener)
        job.cancel()
        // Clears the removing flag so it does not stay set once the service is gone.
        DownloadTracker.isRemoving.value = false
        super.onDestroy()
    }

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        createNotificationChannel(this)

        // A removal anywhere in the list takes precedence: the delete notification is shown and
        // isRemoving is set instead of progress.
        val removing = downloads.firstOrNull { it.state == Download.STATE_REMOVING }

        if (removing != null) {
            Logger.log("removing ${removing.request.id}")

            DownloadTracker.isRemoving.value = true
            return NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_delete)
                .setContentTitle(getString(R.string.download_deleting))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()
        }

        DownloadTracker.isRemoving.value = false

        // The title and video id come from the first DOWNLOADING entry in the tracker. Progress
        // and request id come separately, from the first downloading item in the media3 list.
        val singleOrNull = DownloadTracker.downloads.firstOrNull { it.state == DownloadTracker.Model.State.DOWNLOADING }
        val activeDownload = downloads.firstOrNull { it.state == Download.STATE_DOWNLOADING }
        var id: Long = 0
        var progress = 0
        activeDownload?.let {
            Logger.log("download ${it.request.id}")
            // The fractional percentage is truncated, so 42.7 gives 42; with no active download,
            // progress stays 0.
            progress = it.percentDownloaded.toInt()
        }
        DownloadTracker.updateProgress(progress)

        // Each notification build counts toward checkStorage's tenth-call rule while progress is
        // below 99.
        if (progress < 99) {
            checkStorage()
        }

        // Without a tracker entry, the id is a random value from 0 to 9999.
        id = singleOrNull?.videoId ?: Random.nextLong(10000L)
        // Ids above Int.MAX_VALUE are reduced once before toInt, so 2147483650 becomes 3.
        if (id > Int.MAX_VALUE) id -= Int.MAX_VALUE
        val pauseIntent = Intent(this, DownloadControlReceiver::class.java).run {
            putExtra("action", "download_action_pause")
            putExtra("video_id", singleOrNull?.videoId ?: 0L)
            // The request codes id + 100 and id + 101 keep the pause and cancel PendingIntents
            // distinct, so FLAG_UPDATE_CURRENT does not overwrite one with the other.
            PendingIntent.getBroadcast(this@MyDownloadService, id.toInt() + 100, this,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val cancelIntent = Intent(this, DownloadControlReceiver::class.java).run {
            putExtra("action", "download_action_cancel")
            // This extra is null when no item in the list is downloading.
            putExtra("request_id", activeDownload?.request?.id)
            PendingIntent.getBroadcast(this@MyDownloadService, id.toInt() + 101, this,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(singleOrNull?.title ?: "Download")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setAutoCancel(false)
            .setOngoing(false)
            .setProgress(100, progress, false)
            .addAction(
                R.drawable.ic_pause,
                getString(R.string.download_pause),
                pauseIntent
            )
            .addAction(
                R.drawable.ic_stop,
                getString(R.string.download_cancel),
                cancelIntent
            )
            .build()
    }

    /**
     * On API 21 and higher, requirement-based restarts use PlatformScheduler with job id 1;
     * returning null means the service has no scheduler.
     */
    override fun getScheduler(): Scheduler? =
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) PlatformScheduler(this, 1) else null

    companion object {
        private const val CHANNEL_ID = "download_channel"

        /**
         * Creates the notification channel for downloads.
         */
        fun createNotificationChannel(context: Context) {
            // Notification channels exist only from API 26; below that this does nothing. It runs
            // on every notification build, and creating a channel with an existing id does not
            // reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nameResourceId = R.string.download_channel_name
                val name = context.resources.getString(nameResourceId)
                val descriptionResourceId = R.string.download_channel_description
                val description = context.resources.getString(descriptionResourceId)
                val importance = NotificationManager.IMPORTANCE_MIN
                val channel =
                    NotificationChannel(CHANNEL_ID, name, importance).apply {
                        this.description = description
                    }
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager!!.createNotificationChannel(channel)
            }
        }
    }
}
