/*
 * Builds a cold flow that emits a loading state, then the result of fetching one stream by id, VOD
 * flag and source.
 */
package vod.provider

import api.ApiClient
import app.network.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ua.lormelor.common.models.vod.Stream

internal fun loadStreamFlow(id: Long, vod: Boolean, source: String): Flow<State<Stream>> = flow {
    emit(State.loading(true))
    // The lambda throws on a null API response; a null from State.make becomes an empty error.
    emit(State.make { ApiClient.getVodApi().getStream(id, vod, source)!! } ?: State.emptyError())
}
