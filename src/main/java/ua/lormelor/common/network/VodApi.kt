/*
 * Declares the Retrofit endpoints of the video-on-demand service: catalog pages, collections and
 * categories with filters, search, playback streams, watch history, favorites, ratings, stats,
 * orders and payment validation. Most calls are suspend functions returning a nullable Response
 * wrapping a VodResponse envelope, so callers null-check the response, its body and the inner
 * data. Optional query parameters rely on Retrofit leaving out any @Query whose value is null,
 * which lets one method serve both filtered and unfiltered requests.
 */
package ua.lormelor.common.network

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import ua.lormelor.common.models.plans.OrderResponse
import ua.lormelor.common.models.vod.Category
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Configuration
import ua.lormelor.common.models.vod.Digest
import ua.lormelor.common.models.vod.FilterResponse
import ua.lormelor.common.models.vod.MainCollections
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.SeriesSeason
import ua.lormelor.common.models.vod.Stream
import ua.lormelor.common.models.vod.User
import ua.lormelor.common.models.vod.Video
import ua.lormelor.common.models.vod.Videos
import ua.lormelor.common.models.vod.VodResponse
import ua.lormelor.common.models.vod.VodSearch

interface VodApi {
    @GET("main")
    suspend fun main(): Response<VodResponse<MainCollections?>?>?

    @GET("collection")
    suspend fun getCollection(@Query("id") id: Int, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("sort") sort: String? = null, @Query("genre") genre: String? = null, @Query("country") country: String? = null, @Query("year") year: String? = null, @Query("audio") audio: String? = null, @Query("subtitle") subtitle: String? = null, @Query("typhlo") typhlo: Int? = null, @Query("sign") sign: Int? = null): Response<VodResponse<Collection?>?>?

    @GET("category")
    suspend fun getCategory(@Query("id") id: Int, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("sort") sort: String?, @Query("genre") genre: String?, @Query("country") country: String?, @Query("year") year: String?, @Query("audio") audio: String?, @Query("subtitle") subtitle: String?, @Query("typhlo") typhlo: Int?, @Query("sign") sign: Int?): Response<VodResponse<Category?>?>?

    @GET("search")
    suspend fun search(@Query("query") query: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Response<VodResponse<VodSearch?>?>

    /**
     * Hits the same endpoint as search but returns a Call instead of suspending; the caller must
     * execute or enqueue it, and execute blocks the calling thread.
     */
    @GET("search")
    fun searchSync(@Query("query") query: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<VodResponse<VodSearch?>?>

    @GET("video")
    suspend fun getVideo(@Query("id") id: Long): Response<VodResponse<Video?>?>?

    @GET("program")
    suspend fun getProgram(@Query("id") id: Long): Response<VodResponse<Video?>?>?

    @GET("trailer")
    suspend fun getProgramTrailer(@Query("id") id: Long): Response<VodResponse<Stream?>?>?

    @GET("configuration")
    suspend fun getConfiguration(): Response<VodResponse<Configuration?>?>

    /**
     * With list left null the request carries no query parameters at all.
     */
    @GET("history")
    suspend fun history(@Query("list") list: String? = null): Response<VodResponse<Videos?>?>?

    @DELETE("history")
    suspend fun delHistory(@Query("list") list: String? = null, @Query("id") id: Long? = null): Response<Unit?>?

    @GET("stream")
    suspend fun getStream(@Query("id") id: Long, @Query("trailer") trailer: Boolean, @Query("audio") audio: String): Response<VodResponse<Stream?>?>?

    @GET("episodes")
    suspend fun getSeriesSeason(@Query("id") id: Long): Response<VodResponse<SeriesSeason?>?>?

    @PUT("order/{price}")
    suspend fun putOrder(@Path("price") id: Int): Response<OrderResponse?>?

    @GET("filter")
    suspend fun getFilters(): Response<VodResponse<FilterResponse?>?>?

    @GET("favorites")
    suspend fun getFavorites(@Query("type") type: String? = "catalog"): Response<VodResponse<Videos?>?>?

    @PUT("favorites")
    suspend fun putToFavorites(@Query("id") id: Long, @Query("type") type: String): Response<Void?>?

    @DELETE("rating")
    suspend fun putDislike(@Query("id") id: Long, @Query("type") type: String): Response<Void?>?

    @PUT("rating")
    suspend fun putLike(@Query("id") id: Long, @Query("type") type: String): Response<Void?>?

    @DELETE("favorites")
    suspend fun delFavorites(@Query("type") type: String? = "catalog", @Query("id") id: Long? = null): Response<Unit?>?

    @DELETE("favorites")
    suspend fun delFromFavorites(@Query("id") id: Long, @Query("type") type: String): Response<Void?>?

    @GET("stats")
    suspend fun vodStats(@Query("id") id: Long, @Query("duration") duration: Long, @Query("catchup") catchup: Boolean?): Response<Void?>?

    @GET("people")
    suspend fun getPeople(@Query("id") id: Long): Response<VodResponse<People?>?>?

    @GET("module")
    suspend fun getModule(@Query("id") id: Int): Response<VodResponse<Module?>?>?

    @GET("digest")
    suspend fun getDigest(@Query("id") id: Int): Response<VodResponse<Digest?>?>?

    @GET("user")
    suspend fun getUser(): Response<VodResponse<User?>?>
    @POST("payment/android/validate")
    suspend fun postValidateAndroidIap(@Body body: String?): Response<Void?>?

    @POST("order/{order}/emailpaymentlink")
    suspend fun postEmailPayOrder(@Body body: Map<String?, String?>?, @Path("order") id: Int): Response<Void?>?
}
