/*
 * Stores the new configuration state on VodProvider before broadcasting the update intent, so
 * receivers read the already-updated state.
 */
package vod.provider

import android.content.Context
import android.content.Intent
import app.network.State
import ua.lormelor.common.models.vod.Configuration

internal object ConfigStatePublisher {
    fun run(state: State<Configuration>, context: Context) {
        VodProvider.configState = state
        context.sendBroadcast(Intent("li.prostotv.Broadcast.VodConfigUpdated"))
    }
}
