/*
 * Suspends to fetch the "watched" history list; the !! throws if the API returns null.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Videos
import ua.lormelor.common.models.vod.VodResponse

internal object WatchedRequest {
    suspend fun run(): Response<VodResponse<Videos?>?> {
        return ApiClient.getVodApi().history("watched")!!
    }
}
