/*
 * Pauses downloads while the network does not allow them and resumes them once it does. When
 * started, onStartCommand makes the service foreground with a "paused" notification. It then
 * records the video that is currently downloading, sets the CONNECTION pause reason and sends a
 * pause command to MyDownloadService. After that, connectivity broadcasts and changes to the
 * "wifi_download" preference both run checkConnection. That method resumes downloads and stops the
 * service once the device is on Wi-Fi or Wi-Fi-only mode is off. onDestroy undoes the
 * registrations made in onCreate and clears the pause reason.
 */
package ua.lormelor.lormelor.download

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.utg.prostotv.mobile.R
import logging.Logger
import androidx.media3.exoplayer.offline.DownloadService
import network.NetworkUtil as ConnectivityUtils
import downloads.DownloadTracker as DownloadRepository
import downloads.DownloadTracker.Model.State as DownloadStatus
import downloads.DownloadTracker.PauseReason

class DownloadConnectionService : Service() {
    private var preferences: SharedPreferences? = null
    /**
     * Mirrors the "wifi_download" preference, and true is used both here and as the read default,
     * so downloads stay Wi-Fi-only unless the user turned it off.
     */
    private var wifiOnly = true

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Kept in a field so the same listener instance that onCreate registers can be unregistered in
     * onDestroy.
     */
    private val preferenceListener =
        OnSharedPreferenceChangeListener { sharedPreferences, key ->
            when (key) {
                "wifi_download" -> {
                    // Rechecks at once, so turning Wi-Fi-only off while on mobile data resumes
                    // downloads without waiting for a connectivity broadcast; changes to other
                    // keys are only logged.
                    wifiOnly = sharedPreferences.getBoolean(key, true)
                    checkConnection()
                }
            }
            Logger.log("OnSharedPreferenceChange: key $key, onlyWifi $wifiOnly")
        }

    override fun onCreate() {
        Logger.log("onCreate")
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences!!.registerOnSharedPreferenceChangeListener(
            preferenceListener
        )
        // The initial value is read here, before any broadcast can reach checkConnection.
        wifiOnly = preferences!!.getBoolean("wifi_download", true)
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        ConnectivityUtils.registerReceiver(this, connectivityReceiver, filter)
        super.onCreate()
    }

    override fun onDestroy() {
        Logger.log("onDestroy")
        preferences?.unregisterOnSharedPreferenceChangeListener(
            preferenceListener
        )
        preferences = null
        ConnectivityUtils.unregisterReceiver(this, connectivityReceiver)
        // Clears the CONNECTION reason set in onStartCommand, whether the service stopped itself
        // after resuming or was destroyed another way.
        DownloadRepository.setPauseReason(null)
        super.onDestroy()
    }

    /**
     * Every connectivity broadcast, whatever its contents, leads to a fresh check of the current
     * network.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.log("onReceive action ${intent?.action}")
            checkConnection()
        }
    }

    private fun checkConnection() {
        val isWifi = ConnectivityUtils.isWifi(this)
        Logger.log("checkConnection: isWifi $isWifi, onlyWifi $wifiOnly")
        // On Wi-Fi, downloads always resume; off Wi-Fi, they resume only when wifiOnly is false;
        // otherwise nothing happens and the service keeps waiting in the foreground.
        if ((isWifi || !wifiOnly)) {
            // Resets the video id that onStartCommand recorded when pausing.
            DownloadRepository.setCurrentVideoId(0)
            // resume downloads
            DownloadService.sendResumeDownloads(this@DownloadConnectionService, MyDownloadService::class.java, false)
            // Stopping triggers onDestroy, which removes the receiver and listener and clears the
            // pause reason.
            stopSelf()
        }
    }


    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Logger.log("onStartCommand")
        // From Android Q onward a foreground service type is passed, here data sync; older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                10003,
                buildPausedNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            startForeground(10003, buildPausedNotification())
        }

        // Takes the first item in DOWNLOADING state, or 0 when none is downloading.
        val videoId =
            DownloadRepository.downloadsState.value.items.firstOrNull { it.state == DownloadStatus.DOWNLOADING }?.videoId ?: 0L
        DownloadRepository.setCurrentVideoId(videoId)
        DownloadRepository.setPauseReason(PauseReason.CONNECTION)
        // pause downloads
        DownloadService.sendPauseDownloads(this@DownloadConnectionService, MyDownloadService::class.java, false)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The channel is created first so that "download_channel" exists before the notification is
     * built; the notification has minimum priority and is not ongoing.
     */
    private fun buildPausedNotification(): Notification {
        MyDownloadService.createNotificationChannel(this)
        return NotificationCompat.Builder(
            this,
            "download_channel"
        )
            .setSmallIcon(R.drawable.ic_wifi_off)
            .setContentTitle(getString(R.string.download_paused))
            .setContentText(getString(R.string.download_connect_to_wifi_continue))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(false)
            .build()
    }

}
