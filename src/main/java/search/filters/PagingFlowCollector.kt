/*
 * Feeds each paging snapshot to a new PagingCollector, and collectLatest cancels the previous
 * submission once a newer snapshot arrives.
 */
package search.filters

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import ua.lormelor.common.models.vod.Video

internal class PagingFlowCollector(private val fragment: FilterFragment) {
    suspend fun collect(flow: Flow<PagingData<Video>>) {
        flow.collectLatest { data ->
            PagingCollector(fragment).collect(data)
        }
    }
}
