package app.pagination

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ua.lormelor.common.models.vod.Video

/**
 * The digest videos already in memory, handed out as one page.
 */
class DigestPagingSource(private val digests: List<Video>) : PagingSource<Int, Video>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Video> =
        LoadResult.Page(data = digests, prevKey = null, nextKey = null)

    override fun getRefreshKey(state: PagingState<Int, Video>): Int? = null
}
