/*
 * Submits one paging snapshot to the adapter that the fragment's createVideoAdapter returns.
 */
package search.filters

import androidx.paging.PagingData
import ua.lormelor.common.models.vod.Video

internal class PagingCollector(private val fragment: FilterFragment) {
    suspend fun collect(data: PagingData<Video>) {
        fragment.createVideoAdapter().submitData(data)
    }
}
