package app.pagination

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ua.lormelor.common.models.vod.Video

/**
 * The digest videos already held in memory, served as one page with nothing before or after it.
 */
class DigestPagingSource(private val videos: List<Video>) : PagingSource<Int, Video>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Video> {
        return LoadResult.Page(data = videos, prevKey = null, nextKey = null)
    }

    override fun getRefreshKey(state: PagingState<Int, Video>): Int? = null
}
