package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Digest
import ua.lormelor.common.models.vod.VodResponse

/**
 * Each invocation requests the digest of the module with moduleId; ModuleDigestLoader caches the
 * result.
 */
internal class DigestStateCall(
    private val moduleId: Int
) : suspend () -> Response<VodResponse<Digest?>?> {

    override suspend operator fun invoke(): Response<VodResponse<Digest?>?> {
        return ApiClient.getVodApi().getDigest(moduleId)!!
    }

}
