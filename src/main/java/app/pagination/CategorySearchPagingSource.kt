package app.pagination

import vod.provider.VodProvider

/**
 * Pages the videos of one category with the search filters through
 * VodProvider.getVideosInCategory. The filter values are passed on in order.
 */
class CategorySearchPagingSource(
    private val categoryId: Int,
    private val orderBy: String?,
    private val genreIds: String?,
    private val countryIds: String?,
    private val studioIds: String?,
    private val yearIds: String?,
    private val actorIds: String?,
    private val ageFrom: Int?,
    private val ageTo: Int?
) : VideoPagePagingSource({ page ->
    VodProvider.getVideosInCategory(
        categoryId, page, orderBy, genreIds, countryIds, studioIds, yearIds, actorIds, ageFrom, ageTo
    )
})
