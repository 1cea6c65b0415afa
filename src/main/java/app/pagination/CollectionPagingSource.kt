package app.pagination

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.network.State
import ua.lormelor.common.models.vod.Video
import vod.provider.VodProvider

/**
 * Pages the videos of one collection through VodProvider.getVideosInCollection. The filter values
 * are passed on in order.
 */
class CollectionPagingSource(
    private val collectionId: Int,
    private val orderBy: String?,
    private val genreIds: String?,
    private val countryIds: String?,
    private val studioIds: String?,
    private val yearIds: String?,
    private val actorIds: String?,
    private val ageFrom: Int?,
    private val ageTo: Int?
) : VideoPagePagingSource({ page ->
    VodProvider.getVideosInCollection(
        collectionId, page, orderBy, genreIds, countryIds, studioIds, yearIds, actorIds, ageFrom, ageTo
    )
})

/**
 * Pages videos through a page loader. Pages start at 1; a page shorter than the page size is the
 * last one. A failed load carries "code message", the code first, as the load-state listeners read it.
 */
open class VideoPagePagingSource(
    private val loadPage: suspend (Int) -> State<List<Video>>?
) : PagingSource<Int, Video>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Video> {
        val page = params.key ?: 1
        return when (val state = loadPage(page)) {
            is State.Success<List<Video>> -> LoadResult.Page(
                data = state.data,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (state.data.size < VodProvider.PAGE_SIZE) null else page + 1
            )
            is State.Error -> LoadResult.Error(Exception("${state.code} ${state.message}"))
            else -> LoadResult.Error(Exception("0 Unknown error"))
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Video>): Int? {
        val anchor = state.anchorPosition ?: return null
        val page = state.closestPageToPosition(anchor) ?: return null
        return page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
    }
}
