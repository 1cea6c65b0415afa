/*
 * Emits a loading state, then the people result, or an empty error when State.make returns null.
 */
package vod.provider

import app.network.State
import kotlinx.coroutines.flow.FlowCollector
import ua.lormelor.common.models.vod.People

internal class PeopleLoader(
    private val peopleId: Long
) {
    suspend fun collect(collector: FlowCollector<State<People>>) {
        collector.emit(State.loading(true))
        val state = State.make(PeopleStateFetcher(peopleId))
        if (state != null) {
            collector.emit(state)
        } else {
            collector.emit(State.emptyError())
        }
    }
}
