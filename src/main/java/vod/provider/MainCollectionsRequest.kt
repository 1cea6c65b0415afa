/*
 * Fetches main VOD collections; throws NullPointerException if the API call returns null.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.MainCollections
import ua.lormelor.common.models.vod.VodResponse

suspend inline fun mainCollectionsRequest(): Response<VodResponse<MainCollections?>?> {
    return ApiClient.getVodApi().main()!!
}
