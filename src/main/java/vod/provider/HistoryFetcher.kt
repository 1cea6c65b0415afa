/*
 * Requests the viewing history from the VOD API; a null call result throws NullPointerException.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Videos
import ua.lormelor.common.models.vod.VodResponse

internal suspend fun historyFetcher(): Response<VodResponse<Videos?>?> = ApiClient.getVodApi().history()!!
