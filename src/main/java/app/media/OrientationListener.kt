/*
 * Maps raw device angles from OrientationEventListener to portrait, landscape or reverse-landscape
 * constants, and invokes the callback only when the mapped value changes.
 */
package app.media

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

class OrientationListener(
	context: Context,
	private val orientationChanged: (Int) -> Unit
) : OrientationEventListener(context) {
    /**
     * Starting from FULL_SENSOR, a value none of the snap branches produce, means the first
     * snapped angle always fires the callback.
     */
    private var lastOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

    override fun onOrientationChanged(orientation: Int) {
        // Angles outside the snap ranges keep the last reported orientation
        val newOrientation = when {
            // Each band is about 5 degrees either side of a right angle. For example, 92 maps to
            // reverse landscape, while 80 or -1 keeps the previous value.
            orientation in 0..5 || orientation in 355..360 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            orientation in 265..275 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            orientation in 85..95 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> lastOrientation
        }
        if (newOrientation != lastOrientation) {
            lastOrientation = newOrientation
            orientationChanged(newOrientation)
        }
    }
}
