package app.pagination

import androidx.paging.PagingSource
import androidx.paging.PagingState
import ua.lormelor.common.models.TopBanner

/**
 * The banners already held in memory, served as one page with nothing before or after it.
 */
class TopBannerPagingSource(private val banners: List<TopBanner>) : PagingSource<Int, TopBanner>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TopBanner> {
        return LoadResult.Page(data = banners, prevKey = null, nextKey = null)
    }

    override fun getRefreshKey(state: PagingState<Int, TopBanner>): Int? = null
}
