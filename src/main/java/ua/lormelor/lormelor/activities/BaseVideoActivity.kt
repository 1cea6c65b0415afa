package ua.lormelor.lormelor.activities

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.utg.prostotv.mobile.R
import logging.Logger
import vod.player.VideoPlayerFragment

/**
 * The base of the screens that show video details and play video (the main screen, VideoActivity,
 * DetailActivity, HistoryActivity): while player mode is on, landscape takes the whole screen and
 * leaving the app goes to picture-in-picture when the usePiP setting allows.
 */
open class BaseVideoActivity : BaseActivity() {

    private var playerMode = false
    private var pipListener: VideoPlayerFragment.PipListener? = null

    /**
     * On: the player is shown, and landscape goes full screen. Off: the bars come back.
     */
    fun setPlayerMode(enabled: Boolean) {
        playerMode = enabled
        if (enabled && isLandscape()) enterFullscreen() else if (!enabled) exitFullscreen()
    }

    fun resetPlayerMode() {
        setPlayerMode(false)
    }

    /**
     * Tells the other screens that the favourite videos changed.
     */
    fun reloadData() {
        sendBroadcast(Intent("li.prostotv.mob.Broadcast.RefrehsFavoriteVideo"))
    }

    /**
     * Tells the other screens that the recommendations and the history changed.
     */
    open fun refreshRecommendations() {
        sendBroadcast(Intent("li.prostotv.mob.Broadcast.RefreshRecommendations"))
        sendBroadcast(Intent("li.prostotv.mob.Broadcast.RefreshHistory"))
    }

    fun setPipListener(listener: VideoPlayerFragment.PipListener) {
        pipListener = listener
    }

    /**
     * The fragment shown in the screen's content container.
     */
    fun currentFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.fragment_placeholder)
            ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (playerMode) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) enterFullscreen()
            else exitFullscreen()
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val usePip = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("usePiP", false)
        if (playerMode && usePip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // Screens declared without supportsPictureInPicture refuse; they simply stay as they are.
            try {
                enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } catch (e: IllegalStateException) {
                Logger.log("no picture-in-picture: %s", e.message)
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        pipListener?.onPipChanged(isInPictureInPictureMode)
    }

    private fun isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
