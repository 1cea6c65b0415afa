/*
 * Fetches one page of a VOD category's videos with optional filters, turning the 1-based page
 * number into an offset for the API call.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Category
import ua.lormelor.common.models.vod.VodResponse

internal object CategoryVideosRequest {
    suspend fun run(categoryId: Int, page: Int, genre: String?, country: String?, ageFrom: String?, ageTo: String?, yearFrom: String?, yearTo: String?, durationFrom: Int?, durationTo: Int?): Response<VodResponse<Category?>?> {
        // Page 3 becomes offset 2 × PAGE_SIZE, with limit PAGE_SIZE.
        return ApiClient.getVodApi().getCategory(categoryId, VodProvider.PAGE_SIZE * (page - 1), VodProvider.PAGE_SIZE, genre, country, ageFrom, ageTo, yearFrom, yearTo, durationFrom, durationTo)!!
    }
}
