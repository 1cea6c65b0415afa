/*
 * Contract for running a click listener after a delay, with cancellation.
 */
package ua.lormelor.lormelor.views

import android.view.View

interface DelayedClickable {
    fun scheduleClick(delay: Long, listener: View.OnClickListener)

    fun cancel()
}
