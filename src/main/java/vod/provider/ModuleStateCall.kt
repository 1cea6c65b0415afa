package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.VodResponse

/**
 * Each invocation requests the module with moduleId; ModuleDigestLoader caches the result.
 */
internal class ModuleStateCall(
    private val moduleId: Int
) : suspend () -> Response<VodResponse<Module?>?> {

    override suspend operator fun invoke(): Response<VodResponse<Module?>?> {
        return ApiClient.getVodApi().getModule(moduleId)!!
    }

}
