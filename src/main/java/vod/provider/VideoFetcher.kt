/*
 * Fetches one video or program by id, choosing the API endpoint from a type string.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Video
import ua.lormelor.common.models.vod.VodResponse

internal suspend fun videoFetcher(type: String?, id: Long): Response<VodResponse<Video?>?> =
    if (type == "vod") {
        ApiClient.getVodApi().getVideo(id)!!
    } else {
        ApiClient.getVodApi().getProgram(id)!!
    }
