/*
 * Builds a cold flow emitting a loading state, then the trailer result for an id.
 */
package vod.provider

import app.network.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ua.lormelor.common.models.vod.Stream

internal fun loadProgramTrailerFlow(id: Long): Flow<State<Stream>> = flow {
    emit(State.loading(true))
    // A null from State.make becomes an empty error.
    emit(State.make(ProgramTrailerFetcher(id)) ?: State.emptyError())
}
