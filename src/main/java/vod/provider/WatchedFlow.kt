/*
 * Emits the watched-video list, optionally from cache, as a single flow value.
 */
package vod.provider

import app.network.State
import kotlinx.coroutines.flow.FlowCollector
import ua.lormelor.common.models.vod.Video

suspend fun FlowCollector<State<List<Video>>>.watchedFlow(fromCache: Boolean) {
    emit(VodProvider.getWatched(useCache = fromCache))
}
