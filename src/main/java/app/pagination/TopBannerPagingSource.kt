package app.pagination

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ua.lormelor.common.models.TopBanner

/**
 * The top banners already in memory, handed out as one page.
 */
class TopBannerPagingSource(private val banners: List<TopBanner>) : PagingSource<Int, TopBanner>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TopBanner> =
        LoadResult.Page(data = banners, prevKey = null, nextKey = null)

    override fun getRefreshKey(state: PagingState<Int, TopBanner>): Int? = null
}
