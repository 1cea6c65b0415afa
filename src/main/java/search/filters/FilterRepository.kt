package search.filters

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import ua.lormelor.common.models.vod.FilterCategory
import ua.lormelor.common.models.vod.Video
import vod.provider.VodProvider

/**
 * Data of the catalogue filter: the filter categories (GET filter, through the cached filters of
 * VodProvider) and the filtered videos of a category, paged through GET category. The eight filter
 * values go in the order of VodApi.getCategory: sort, genre, country, year, audio, subtitle,
 * typhlo, sign; null leaves one out, and a category id of 0 means all categories.
 */
object FilterRepository {

    suspend fun getFilterCategories(): List<FilterCategory>? = VodProvider.getFilters().categories

    fun getFilteredVideos(
        categoryId: Int,
        sort: String?,
        genres: String?,
        countries: String?,
        years: String?,
        audio: String?,
        subtitles: String?,
        typhlo: Int?,
        sign: Int?
    ): Flow<PagingData<Video>> {
        return Pager(
            config = PagingConfig(VodProvider.PAGE_SIZE),
            pagingSourceFactory = VideoPagingSourceProvider(
                categoryId, sort, genres, countries, years, audio, subtitles, typhlo, sign
            ),
        ).flow
    }
}
