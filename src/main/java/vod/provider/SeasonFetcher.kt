/*
 * Fetches a series season from the VOD API using only the given season's id.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.SeriesSeason
import ua.lormelor.common.models.vod.VodResponse

internal suspend fun seasonFetcher(season: SeriesSeason): Response<VodResponse<SeriesSeason?>?> =
    ApiClient.getVodApi().getSeriesSeason(season.id)!!
