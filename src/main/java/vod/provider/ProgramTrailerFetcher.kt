/*
 * Wraps the trailer stream request for one program id as a suspend no-argument function that
 * returns the raw Retrofit response.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.Stream
import ua.lormelor.common.models.vod.VodResponse

internal class ProgramTrailerFetcher(
    private val programId : Long
) : suspend () -> Response<VodResponse<Stream?>?> {

    override suspend operator fun invoke() : Response<VodResponse<Stream?>?> {
        return ApiClient.getVodApi().getProgramTrailer(programId)!!
    }

}
