/*
 * Declares the Retrofit HTTP endpoints for payment gateways, stored payment cards, the recurring
 * subscription, notifications, support requests and full channel program listings. Every method is
 * a suspend function, so it must be called from a coroutine, and each returns a Retrofit Response
 * whose status and nullable body the caller checks itself. Relative paths such as "order/gateways"
 * resolve against the base URL of the Retrofit instance that creates this interface.
 */
package ua.lormelor.common.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ua.lormelor.common.models.DataResponse
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.PaymentGetewaysResponse
import ua.lormelor.common.models.Programs
import ua.lormelor.common.models.SupportRequest
import ua.lormelor.common.models.prosto.ProstoNotificationResponse
import ua.lormelor.common.models.regular.AddCardResponse
import ua.lormelor.common.models.regular.Recurrent
import ua.lormelor.common.models.regular.RegularSubscription

interface ProstoApi {
    @GET("order/gateways")
    suspend fun getPaymentGeteways(): Response<PaymentGetewaysResponse>

    @GET("notifications/next")
    suspend fun getNotification(): Response<ProstoNotificationResponse>

    @DELETE("notifications")
    suspend fun delNotifications(): Response<Void?>

    @POST("support")
    suspend fun postSupport(@Body request: SupportRequest): Response<Unit?>

    @DELETE("recurrent")
    suspend fun unsubscribe(): Response<Unit?>

    @GET("recurrent")
    suspend fun getRecurrent(): Response<Recurrent?>

    @POST("recurrent")
    suspend fun subscribe(@Body subscription: RegularSubscription): Response<DataResponse<RegularSubscription?>?>

    @GET("cards/{gateway}")
    suspend fun getGetewayCards(@Path("gateway") gateway: String?): Response<DataResponse<List<PaymentCard?>?>?>

    @POST("cards/{gateway}")
    suspend fun postCard(@Path("gateway") gateway: String?): Response<DataResponse<AddCardResponse?>?>

    /**
     * Both path segments are filled in order, with the card id written as a decimal number.
     */
    @DELETE("cards/{gateway}/{card_id}")
    suspend fun delCard(@Path("gateway") gateway: String?, @Path("card_id") cardId: Int): Response<DataResponse<PaymentCard?>?>

    /**
     * The channel id goes into the path while from and to are sent as query parameters.
     */
    @GET("program/full/{channel}")
    suspend fun getFullPrograms(@Path("channel") channelId: Int, @Query("from") from: Long, @Query("to") to: Long): Response<Programs?>?
}
