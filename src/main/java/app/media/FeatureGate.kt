/*
 * Feature check that ignores its context and always answers true.
 */
package app.media

import android.content.Context

object FeatureGate {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = true
}
