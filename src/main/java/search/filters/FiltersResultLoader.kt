/*
 * Builds a paged stream of videos for one category and the chosen sort and filter values. It
 * caches the stream in the fragment's lifecycle scope and collects it on the main thread into the
 * fragment's adapter.
 */
package search.filters

import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vod.provider.VodProvider

internal class FiltersResultLoader(
    private val fragment: FilterFragment,
    private val selectedCategory: Int,
    private val sortOrder: String?,
    private val sortType: String?,
    private val sortGenre: String?,
    private val sortYear: String?,
    private val sortCountry: String?,
    private val sortTvCountry: String?,
    private val sortTvRating: Int?,
    private val sortMovieRating: Int?,
) {
    suspend fun load() {
        // The pager asks the provider for a fresh source whenever it needs one, takes its page
        // size from VodProvider.PAGE_SIZE, and cachedIn ties loaded pages to the fragment's
        // lifecycleScope.
        Pager(
            config = PagingConfig(VodProvider.PAGE_SIZE),
            pagingSourceFactory = VideoPagingSourceProvider(
                selectedCategory,
                sortOrder,
                sortType,
                sortGenre,
                sortYear,
                sortCountry,
                sortTvCountry,
                sortTvRating,
                sortMovieRating,
            ),
        ).flow.cachedIn(fragment.lifecycleScope).let { flow ->
            withContext(Dispatchers.Main) {
                PagingFlowCollector(fragment).collect(flow)
            }
        }
    }
}
