/*
 * Keeps a foreground media-style notification for radio playback that shows the current channel's
 * name, banner and previous, play/pause and next buttons. A bound client gets the service through
 * LocalBinder, feeds state in with playChannel, setPlaying and setCurrentChannelId, and registers
 * a PlaybackListener. Each state change rebuilds the whole notification and reposts it under the
 * same id through startForeground. Button taps come back as start intents carrying a string extra,
 * which onStartCommand forwards to the listener; with no listener set, taps do nothing.
 */
package ua.lormelor.lormelor.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import com.utg.prostotv.mobile.R

import logging.Logger

import ua.lormelor.common.models.Channel
import ua.lormelor.lormelor.activities.MainActivity

class RadioControlService : Service() {

    private val binder = LocalBinder()
    private var currentChannelId = 0
    private var currentChannel: ua.lormelor.common.models.Channel? = null
    private var currentBitmap: Bitmap? = null
    /**
     * Starts true, so a notification built before any playChannel or setPlaying call shows the
     * pause action.
     */
    private var isPlaying = true
    private var listener: PlaybackListener? = null

    companion object {
        private const val RADIO_NOTIFICATION_ID = 10002
        private const val KEY_PLAYBACK = "radio_control_extras"
    }

    interface PlaybackListener {
        fun play()
        fun next()
        fun previous()
    }

    inner class LocalBinder : Binder() {
        fun getService(): RadioControlService {
            return this@RadioControlService
        }
    }

    /**
     * Runs on every notification build; from API 26 a channel must exist before posting, and
     * creating the same id again adds no second channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.radio_channel_name)
            val descriptionText = getString(R.string.radio_channel_description)
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel = NotificationChannel("radio_channel_id", name, importance).apply {
                description = descriptionText
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(): Notification {
        createNotificationChannel()

        // Opens MainActivity when the body of the notification is tapped.
        val pending = PendingIntent.getActivity(
            this,
            100,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        // Each button intent targets this service with its own value under the extras key, and
        // that key string must equal KEY_PLAYBACK for onStartCommand to read it. Distinct request
        // codes keep the three PendingIntents apart, since intents that differ only in extras
        // would otherwise match the same PendingIntent.
        val playIntent = Intent(this, RadioControlService::class.java)
        playIntent.putExtra("radio_control_extras", "play_extra")
        val pendingIntent = PendingIntent.getService(
            this,
            1000,
            playIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val prevIntent = Intent(this, RadioControlService::class.java)
        prevIntent.putExtra("radio_control_extras", "prev_extra")
        val prevPendingIntent = PendingIntent.getService(
            this,
            1001,
            prevIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val nextIntent = Intent(this, RadioControlService::class.java)
        nextIntent.putExtra("radio_control_extras", "next_extra")
        val nextPendingIntent = PendingIntent.getService(
            this,
            1002,
            nextIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val channel = currentChannel
        // Shows the unavailable string when currentChannelId equals the current channel's id,
        // otherwise the channel's name, or an empty title with no channel. playChannel resets the
        // id to 0, so a new channel shows its name until setCurrentChannelId marks it.
        val title = if (channel != null && currentChannelId == channel.id) {
            getString(R.string.channel_unavailable)
        } else {
            channel?.name ?: ""
        }

        // Compact view indexes 0, 1 and 2 refer to the actions in the order added (previous,
        // play/pause, next), and the middle action's icon and label follow isPlaying.
        return NotificationCompat.Builder(this, "radio_channel_id")
            .setSmallIcon(R.drawable.ic_play)
            .setLargeIcon(currentBitmap)
            .setContentTitle(title)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setAutoCancel(false)
            .setOngoing(true)
            .setShowWhen(false)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .setContentIntent(pending)
            .addAction(R.drawable.ic_skip_previous, "Previous", prevPendingIntent)
            .addAction(
                if (isPlaying) R.drawable.ic_stop else R.drawable.ic_play,
                if (isPlaying) "Pause" else "Play",
                pendingIntent
            )
            .addAction(R.drawable.ic_skip_next, "Next", nextPendingIntent)
            .build()
    }

    private fun showForegroundNotification() {
        startForeground(RADIO_NOTIFICATION_ID, buildNotification())
    }

    fun playChannel(channel: ua.lormelor.common.models.Channel, paused: Boolean) {
        // Returns early when both the channel id and the flag match the stored state, so repeated
        // calls neither repost the notification nor reload the banner.
        if (channel.id == currentChannel?.id && paused == isPlaying) {
            return
        }
        currentChannel = channel
        isPlaying = paused
        // The old banner is cleared and the notification is posted at once, then posted again when
        // the new banner loads.
        currentBitmap = null
        currentChannelId = 0
        showForegroundNotification()

        Glide.with(this)
            .asBitmap()
            .load(channel.banner)
            .into(object : SimpleTarget<Bitmap>(){

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Posting to the main looper runs the state change and repost on the main
                    // thread.
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.post {
                        Logger.log("onResourceReady ${resource.byteCount}")
                        // The identity check drops a banner that arrives after playChannel has
                        // switched to another channel object.
                        if (currentChannel !== channel) return@post
                        currentBitmap = resource
                        showForegroundNotification()
                    }
                }

            })
    }

    fun setCurrentChannelId(id: Int) {
        currentChannelId = id
        showForegroundNotification()
    }

    fun setListener(listener: PlaybackListener?) {
        this.listener = listener
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
        showForegroundNotification()
    }

    override fun onBind(intent: Intent?): IBinder? {
        Logger.log("onBind")
        return binder
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches leave foreground mode and remove the notification; the flag form is
            // used from API 24.
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("onStartCommand ${intent?.getStringExtra(KEY_PLAYBACK)}")
        // Start intents without the extra just post the notification, which puts the service in
        // the foreground.
        if (intent != null && intent.hasExtra(KEY_PLAYBACK)) {
            val playbackId = intent.getStringExtra(KEY_PLAYBACK)
            when (playbackId) {
                "play_extra" -> listener?.play()
                "prev_extra" -> listener?.previous()
                "next_extra" -> listener?.next()
            }
        } else {
            showForegroundNotification()
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
