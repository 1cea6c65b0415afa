package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.VodResponse

internal object CollectionsRequest {
    suspend fun run(collectionId: Int): Response<VodResponse<Collection?>?> {
        // Always fetches offset 0 with limit 20, ignoring VodProvider.PAGE_SIZE, and passes no
        // filters.
        return ApiClient.getVodApi().getCollection(collectionId, 0, 20)!!
    }
}
