/*
 * Fetches one page of a collection's videos, passing the genre, country, age, year and duration
 * filters on unchanged, and returns the raw Retrofit response so the caller checks status and
 * body; a null from getCollection throws through !!.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.VodResponse

internal object CollectionVideosRequest {
    suspend fun run(collectionId: Int, page: Int, genre: String?, country: String?, ageFrom: String?, ageTo: String?, yearFrom: String?, yearTo: String?, durationFrom: Int?, durationTo: Int?): Response<VodResponse<Collection?>?> {
        // Same 1-based paging as categories: offset = pageSize * (page - 1), so page 1 starts at
        // 0.
        return ApiClient.getVodApi().getCollection(collectionId, VodProvider.PAGE_SIZE * (page - 1), VodProvider.PAGE_SIZE, genre, country, ageFrom, ageTo, yearFrom, yearTo, durationFrom, durationTo)!!
    }
}
