/*
 * Supplies the Cast framework with its settings: the receiver application id, media options with
 * no notification options, and launch options that do not relaunch a receiver already running.
 */
package ua.lormelor.lormelor

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/**
 * The options to be used by the CastContext
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // Passing null notification options means the framework builds no media notification.
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(null)
            .build()

        // With relaunch off, a session joins a receiver application already running instead of
        // restarting it.
        val options = LaunchOptions.Builder().setRelaunchIfRunning(false).build()
        return CastOptions.Builder()
            .setReceiverApplicationId("CC1AD845") //CC1AD845
            .setCastMediaOptions(mediaOptions)
            .setLaunchOptions(options)
            .build()
    }

    /**
     * Returning null registers no session providers beyond the Cast one configured above.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
