/*
 * Serves as the pager's source factory: as a function object, each call builds a fresh
 * CategorySearchPagingSource from the same category and the same sort and filter values.
 */
package search.filters

import androidx.paging.PagingSource
import app.pagination.CategorySearchPagingSource
import ua.lormelor.common.models.vod.Video

internal class VideoPagingSourceProvider(
    private val selectedCategory: Int,
    private val sortOrder: String?,
    private val sortType: String?,
    private val sortGenre: String?,
    private val sortYear: String?,
    private val sortCountry: String?,
    private val sortTvCountry: String?,
    private val sortTvRating: Int?,
    private val sortMovieRating: Int?,
) : () -> PagingSource<Int, Video> {
    /**
     * A new instance is needed on every call because the pager cannot reuse a paging source once
     * it has been invalidated.
     */
    override fun invoke(): PagingSource<Int, Video> {
        return CategorySearchPagingSource(
            selectedCategory,
            sortOrder,
            sortType,
            sortGenre,
            sortYear,
            sortCountry,
            sortTvCountry,
            sortTvRating,
            sortMovieRating,
        )
    }
}
