/*
 * Wraps the people request for one id as a suspend no-argument function that returns the raw
 * Retrofit response.
 */
package vod.provider

import api.ApiClient
import retrofit2.Response
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.VodResponse

internal class PeopleStateFetcher(
    private val peopleId : Long
) : suspend () -> Response<VodResponse<People?>?> {

    override suspend operator fun invoke() : Response<VodResponse<People?>?> {
        return ApiClient.getVodApi().getPeople(peopleId)!!
    }

}
