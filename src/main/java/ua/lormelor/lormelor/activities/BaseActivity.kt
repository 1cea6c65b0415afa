package ua.lormelor.lormelor.activities

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import api.ApiHeaders
import app.media.LocaleHelper
import app.media.hideSystemUi
import app.media.showSystemUi
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import logging.Logger
import ua.lormelor.common.models.plans.Plan
import ua.lormelor.lormelor.App
import vod.provider.ChannelManager
import vod.provider.IspManager
import vod.provider.UserSession

/**
 * The base of the app's screens: full screen, the PIN and the 18+ confirmation, sign-in and plans,
 * sharing, messages, and the screen brightness and volume the player gestures change.
 */
open class BaseActivity : AppCompatActivity() {

    private val fullscreenHandler = Handler(Looper.getMainLooper())
    private val enterFullscreenRunnable = Runnable { enterFullscreen() }

    /**
     * The system brightness before the first gesture changed it, -1 while unchanged.
     */
    private var savedBrightness = -1
    private var savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL

    // ============== Full screen ==============

    open fun enterFullscreen() {
        fullscreenHandler.removeCallbacks(enterFullscreenRunnable)
        hideSystemUi()
    }

    open fun exitFullscreen() {
        fullscreenHandler.removeCallbacks(enterFullscreenRunnable)
        showSystemUi()
    }

    /**
     * A later call replaces a pending one, and exitFullscreen cancels it.
     */
    fun enterFullscreenDelayed(delay: Long) {
        fullscreenHandler.removeCallbacks(enterFullscreenRunnable)
        fullscreenHandler.postDelayed(enterFullscreenRunnable, delay)
    }

    override fun onDestroy() {
        fullscreenHandler.removeCallbacks(enterFullscreenRunnable)
        super.onDestroy()
    }

    // ============== PIN and 18+ ==============

    /**
     * The parental PIN set in the settings ("pinCode"); "0000" until one was ever stored, "" when
     * it was turned off.
     */
    fun getPinCode(): String =
        PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_PIN_CODE, "0000") ?: "0000"

    /**
     * The 18+ confirmation is in force: true until the user has once answered that they are
     * eighteen or older. The callers show ConfirmDialog while it is true and call confirmEighteen
     * on "yes" (playChannelAndReset, runAfterCheck), which resets it.
     */
    fun isEighteenConfirmed(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_ASK_EIGHTEEN, true)

    fun confirmEighteen() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean(PREF_ASK_EIGHTEEN, false).apply()
    }

    // ============== Sign-in, plans, data ==============

    fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * The profile for a signed-in user, the stored profile's selection when one is kept, the
     * sign-in screen otherwise.
     */
    fun openProfileOrLogin() {
        if (UserSession.getUser() != null) {
            startActivity(Intent(this, ProfileActivity::class.java))
        } else if (UserSession.getStoredProfile(this) != null) {
            startActivity(Intent(this, SelectUserProfileActivity::class.java))
        } else {
            openLogin()
        }
    }

    /**
     * The plans screen; a null title keeps its default title.
     */
    fun openPlans(title: String?) {
        val intent = Intent(this, SubscribeActivity::class.java)
        if (title != null) intent.putExtra("title", title)
        startActivity(intent)
    }

    /**
     * The plans screen with plan preselected (none when null), its prices opened when openPrices.
     */
    fun openPlanDetails(title: String?, plan: Plan?, openPrices: Boolean) {
        val intent = Intent(this, SubscribeActivity::class.java)
        if (title != null) intent.putExtra("title", title)
        if (plan != null) intent.putExtra("plan_id", plan.id)
        intent.putExtra("open_prices", openPrices)
        startActivity(intent)
    }

    /**
     * Asked when the server refuses a video for want of a subscription: sign in first, or choose a
     * plan.
     */
    fun showSubscriptionDialog() {
        if (UserSession.getUser() == null) {
            MaterialDialog.Builder(this)
                .title(R.string.auth_to_subscribe_dialog_title)
                .content(R.string.auth_to_use_subscribe)
                .positiveText(R.string.login_button)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ -> openLogin() }
                .show()
        } else {
            MaterialDialog.Builder(this)
                .title(R.string.subscribe_activity_default_title)
                .content(R.string.vod_subscription_required)
                .positiveText(R.string.subscribe_action_button)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ -> openPlans(null) }
                .show()
        }
    }

    /**
     * Clears the stored ISP and channels and recomputes readiness on the emptied state. It then
     * refreshes the token when a user exists, otherwise starts ISP detection again.
     */
    fun dropData() {
        Logger.log("dropData")
        val context = LocaleHelper.applyLanguage(this) ?: this
        ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(this))
        IspManager.clearIsp()
        ChannelManager.clear()
        App.updateReadiness()
        if (UserSession.getUser() != null) {
            UserSession.refreshToken(context)
        } else {
            IspManager.start(context)
        }
    }

    /**
     * The server's x-device-rotten-at value: data cached before it is stale. Each new value drops
     * the data once; the same value again does nothing.
     */
    fun checkRottedData(rottenAt: String?) {
        if (rottenAt.isNullOrEmpty()) return
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (prefs.getString(PREF_ROTTEN_AT, null) == rottenAt) return
        Logger.log("checkRottedData %s", rottenAt)
        prefs.edit().putString(PREF_ROTTEN_AT, rottenAt).apply()
        dropData()
    }

    // ============== Share and messages ==============

    /**
     * Shares the link that opens the video (type "vod") or the recording (type "catchup") in the
     * app.
     */
    fun shareVodOrCatchup(id: Long, type: String) {
        val path = if (type == "catchup") "catchup" else "vod"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "https://$SHARE_HOST/$path/$id")
        startActivity(Intent.createChooser(intent, getString(R.string.share_intent_title)))
    }

    fun shareVideo(id: Long, type: String) = shareVodOrCatchup(id, type)

    fun showMessage(message: String) {
        MaterialDialog.Builder(this)
            .content(message)
            .positiveText(R.string.button_ok)
            .show()
    }

    // ============== Volume and brightness ==============

    fun getAudioManager(): AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun volumeUp() {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0)
    }

    fun volumeDown() {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0)
    }

    /**
     * The screen brightness, 0 to 255: this window's own value once a gesture set it, the system
     * value otherwise.
     */
    fun getBrightness(): Int {
        val own = window.attributes.screenBrightness
        if (own >= 0f) return (own * 255).toInt()
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
    }

    fun brightnessUp() = setBrightness(getBrightness() + BRIGHTNESS_STEP)

    fun brightnessDown() = setBrightness(getBrightness() - BRIGHTNESS_STEP)

    /**
     * The window follows the new value at once; the system setting follows too when the app may
     * write settings, and the first such write keeps the old value for restoreBrightness.
     */
    private fun setBrightness(value: Int) {
        val brightness = value.coerceIn(1, 255)
        val lp = window.attributes
        lp.screenBrightness = brightness / 255f
        window.attributes = lp
        if (canWriteSettings()) {
            if (savedBrightness < 0) {
                savedBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
                savedBrightnessMode = Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            }
            Settings.System.putInt(
                contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
        }
    }

    /**
     * Gives the brightness back to the system as it was before the gestures.
     */
    fun restoreBrightness() {
        val lp = window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = lp
        if (savedBrightness >= 0 && canWriteSettings()) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness)
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode)
        }
        savedBrightness = -1
    }

    fun canWriteSettings(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)

    fun openWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName"))
            startActivity(intent)
        }
    }

    companion object {
        private const val PREF_PIN_CODE = "pinCode"
        private const val PREF_ASK_EIGHTEEN = "ask_eighteen"
        private const val PREF_ROTTEN_AT = "device_rotten_at"

        /**
         * The host of the app's own https links (the deep links the manifest declares).
         */
        private const val SHARE_HOST = "watch.example"

        /**
         * 15 steps from dark to full.
         */
        private const val BRIGHTNESS_STEP = 17
    }
}
