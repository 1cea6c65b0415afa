/*
 * Opens a detail screen for a video, a person or a collection, chosen from the intent extras, and
 * closes itself when no extra selects one. While alive it listens for two in-app broadcasts: one
 * finishes the activity at once, the other shows a dialog whose dismissal finishes it. The
 * receiver is registered at the end of onCreate and removed in onDestroy, and the removal
 * tolerates the case where registration never happened.
 */
package ua.lormelor.lormelor.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import logging.Logger
import app.media.LocaleHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import vod.player.CollectionVideosFragment
import vod.PersonFragment
import vod.player.VideoDetailFragment

class DetailActivity : BaseVideoActivity() {

    /**
     * Held in a field so the same instance can be unregistered in onDestroy.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "li.prostotv.Broadcast.FinishActivity" -> {
                    finish()
                }
                "li.prostotv.Broadcast.DeviceLimit" -> {
                    // The dismiss listener fires however the dialog closes, so the activity
                    // finishes even if the user does not press OK.
                    MaterialDialog.Builder(this@DetailActivity).title(R.string.token_expired_title)
                        .content(R.string.token_expired_message).positiveText(R.string.button_ok).dismissListener { finish() }.show()
                }
            }
        }
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("li.prostotv.Broadcast.FinishActivity")
        filter.addAction("li.prostotv.Broadcast.DeviceLimit")
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to this receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterBroadcastReceiver() {
        // When onCreate finishes early with no fragment it returns before registering, yet
        // onDestroy still runs; unregisterReceiver then throws, and the catch absorbs it.
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        Logger.log("onCreate")
        // Missing extras default to -1, so a video or person needs an id of at least 1 while a
        // collection id of 0 is accepted. The checks run in order: with video_id=5 and
        // collection_id=2 the video screen wins.
        val videoId = intent?.getLongExtra("video_id", -1L) ?: -1L
        val peopleId = intent?.getLongExtra("person_id", -1L) ?: -1L
        val collectionId = intent?.getIntExtra("collection_id",-1) ?: -1
        val fragment: Fragment? = when {
            videoId > 0L -> VideoDetailFragment()
            peopleId > 0L -> PersonFragment()
            collectionId >= 0 -> CollectionVideosFragment()
            else -> null
        }
        if (fragment == null) {
            finish()
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
        registerBroadcastReceiver()
    }

    override fun onDestroy() {
        unregisterBroadcastReceiver()
        super.onDestroy()
    }
}
