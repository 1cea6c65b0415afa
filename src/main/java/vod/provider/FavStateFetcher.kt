/*
 * Wraps the favorites request as a suspend no-argument function that returns the raw Retrofit
 * response.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Videos
import ua.lormelor.common.models.vod.VodResponse

internal class FavStateFetcher() : suspend () -> Response<VodResponse<Videos?>?> {
    override suspend operator fun invoke(): Response<VodResponse<Videos?>?> {
        return ApiClient.getVodApi().getFavorites()!!
    }
}
