/*
 * Runs a VOD search for the query and returns the raw Retrofit response.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.VodResponse
import ua.lormelor.common.models.vod.VodSearch

suspend inline fun searchRequest(query: String): Response<VodResponse<VodSearch?>?> {
    return ApiClient.getVodApi().search(query, 0, 30)
}
