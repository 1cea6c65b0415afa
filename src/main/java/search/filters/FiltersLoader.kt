/*
 * Collects the provider's filter stream into a new FilterLoadCollector per state, and
 * collectLatest cancels unfinished handling when a newer state arrives.
 */
package search.filters

import kotlinx.coroutines.flow.collectLatest
import vod.provider.VodProvider

internal class FiltersLoader(
    private val fragment: FilterFragment,
) {
    suspend fun load() {
        VodProvider.observeFilters()
            .collectLatest { result ->
                FilterLoadCollector(fragment).collect(result)
            }
    }
}
