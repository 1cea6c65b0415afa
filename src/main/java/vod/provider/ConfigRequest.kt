/*
 * Suspends to fetch the VOD configuration, returning the Retrofit response as is, without a
 * non-null assertion.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Configuration
import ua.lormelor.common.models.vod.VodResponse

internal object ConfigRequest {
    suspend fun run(): Response<VodResponse<Configuration?>?> {
        return ApiClient.getVodApi().getConfiguration()
    }
}
