package api;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.models.ChannelsResponse;
import ua.lormelor.common.models.DataResponse;
import ua.lormelor.common.models.DeviceResponse;
import ua.lormelor.common.models.FirebaseVerifyResponse;
import ua.lormelor.common.models.LitePrograms;
import ua.lormelor.common.models.MainCollectionsResponse;
import ua.lormelor.common.models.ParentControl;
import ua.lormelor.common.models.PaymentGetewaysResponse;
import ua.lormelor.common.models.PromoCodeResponse;
import ua.lormelor.common.models.Replenishment;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.SpeedtestResponse;
import ua.lormelor.common.models.TopBanners;
import ua.lormelor.common.models.TopChannels;
import ua.lormelor.common.models.UserInfoResponse;
import ua.lormelor.common.models.bundles.PaymentBundleCancel;
import ua.lormelor.common.models.bundles.PaymentBundleCompensateRequest;
import ua.lormelor.common.models.bundles.PaymentBundleCompensateResponse;
import ua.lormelor.common.models.bundles.PaymentBundleResponse;
import ua.lormelor.common.models.bundles.PaymentBundles;
import ua.lormelor.common.models.plans.OrderResponse;
import ua.lormelor.common.models.plans.PlansResponse;

/**
 * The main API behind ApiClient's static calls. Paths are relative to ApiClient's base URL.
 * Every request passes through RequestInterceptor, which adds the ApiHeaders values and, when
 * there is a stored JWT and the request carries no Authorization header of its own,
 * "Authorization: Bearer &lt;jwt&gt;".
 */
public interface ApiService {

    // ---- Start-up and live TV ----

    @GET("settings")
    Call<SettingsResponse> getSettings();

    /** Body: {"playlist": "&lt;base64 of the ISP m3u, may be empty&gt;"}. */
    @POST("channels/playlist")
    Call<ChannelsResponse> getPlaylist(@Body Map<String, String> body);

    @GET("channels/collections")
    Call<MainCollectionsResponse> getMainCollections();

    @GET("channels/parent-control")
    Call<ParentControl> getParentControl();

    @POST("channels/parent-control/{channel}")
    Call<Void> addParentControl(@Path("channel") int channelId);

    @DELETE("channels/parent-control/{channel}")
    Call<Void> removeParentControl(@Path("channel") int channelId);

    /** Body: {"channels": [id, ...]}. */
    @POST("channels/top")
    Call<TopChannels> loadTopChannels(@Body Map<String, List<Integer>> body);

    /** Body: {"channels": [id, ...]}. */
    @POST("banners/top")
    Call<TopBanners> getTopBanners(@Body Map<String, List<Integer>> body);

    /** Body: {"channels": [id, ...]}. */
    @POST("program/lite")
    Call<LitePrograms> getLitePrograms(@Body Map<String, List<Integer>> body);

    @POST("favorites/channels/{channel}")
    Call<Void> addFavorite(@Path("channel") int channelId);

    @DELETE("favorites/channels/{channel}")
    Call<Void> removeFavorite(@Path("channel") int channelId);

    /** Body: {"channels": [id, ...]} in the user's order. */
    @PUT("favorites/channels")
    Call<Void> syncFavoriteIds(@Body Map<String, List<Integer>> body);

    /** Body: {"url": "&lt;channel stream url&gt;"}. */
    @POST("cas/check")
    Call<CasResponse> checkCas(@Body Map<String, String> body);

    @GET("speedtests")
    Call<SpeedtestResponse> getSpeedtests();

    // ---- Accounts ----

    /** Body: {"login", "password"} or {"phone", "password"}; answer {"token"}. */
    @POST("auth/login")
    Call<Map<String, String>> login(@Body Map<String, String> body);

    /** Body: {"email", "password", "password_confirmation"}; answer {"token"}. */
    @POST("auth/register/email")
    Call<Map<String, String>> registerEmail(@Body Map<String, String> body);

    /** Body: {"phone", "password", "password_confirmation"}; answer 201, an SMS code is sent. */
    @POST("auth/register/phone")
    Call<Void> registerPhone(@Body Map<String, String> body);

    /** Body: {"code", "phone"}; answer {"token"}. */
    @POST("auth/register/phone/confirm")
    Call<Map<String, String>> confirmPhone(@Body Map<String, String> body);

    /** Body: {"phone", "password"}; answer 201. */
    @POST("auth/register/phone/resend")
    Call<Void> resendPhoneCode(@Body Map<String, String> body);

    /** Body: {"email"} or {"phone"}; answer 200. */
    @POST("auth/password/reset")
    Call<Void> resetPassword(@Body Map<String, String> body);

    /** Body: {"code", "phone"}; answer {"token"} (a reset token, not a session). */
    @POST("auth/password/reset/confirm")
    Call<Map<String, String>> confirmPhoneCode(@Body Map<String, String> body);

    /** Body: {"token", "password", "password_confirmation"}; answer 200. */
    @POST("auth/password/phone")
    Call<Void> setNewPasswordByPhone(@Body Map<String, String> body);

    /** Body: {"token", "password", "password_confirmation"}; answer 200. */
    @POST("auth/password/email")
    Call<Void> setNewPasswordByEmail(@Body Map<String, String> body);

    /** Needs the JWT; answer {"token"} with a fresh one. */
    @POST("auth/token")
    Call<Map<String, String>> requestToken();

    @GET("user")
    Call<UserInfoResponse> getUserInfo();

    @POST("auth/logout/{user}")
    Call<Void> notifyLogout(@Header("Authorization") String authorization, @Path("user") int userId);

    /** Body: {"code": "&lt;Firebase ID token&gt;"}; answer {"ttl", "data": {"verified"}}. */
    @POST("auth/firebase")
    Call<FirebaseVerifyResponse> verifyFirebaseToken(@Body Map<String, String> body);

    /** Body: {"verified"}; answer {"token"}, 404 when no account is bound. */
    @POST("auth/verified")
    Call<Map<String, String>> postAuthVerified(@Body Map<String, String> body);

    /** Body: {"verified"}; answer {"token"} for a new account. */
    @POST("auth/verified/register")
    Call<Map<String, String>> postAuthRegisterVerified(@Body Map<String, String> body);

    /** Body: {"verified", "login", "password"}; answer 201. */
    @POST("auth/verified/bind")
    Call<Void> postVerifyBind(@Body Map<String, String> body);

    @GET("devices")
    Call<DeviceResponse> getDevices();

    @DELETE("devices/{uuid}")
    Call<Void> deleteDevice(@Path("uuid") String uuid);

    /** The device-limit error's token stands in for the JWT. */
    @DELETE("devices/{uuid}")
    Call<Void> deleteDevice(@Header("Authorization") String authorization, @Path("uuid") String uuid);

    // ---- Payments ----

    @GET("plans")
    Call<PlansResponse> getPlans();

    /** Body: {"user_id": n}; 200 {"order_id"} to pay on the web, 201 {"header", "message"} when done. */
    @PUT("order/{price}")
    Call<OrderResponse> createOrder(@Path("price") int priceId, @Body Map<String, Integer> body);

    /** Body: {"data": "&lt;base64 of {signed_data, order_id}&gt;"}. */
    @POST("payment/android/validate")
    Call<Void> verifyPurchase(@Body Map<String, String> body);

    /** Body: {"code"}; answer {"message"}. */
    @POST("promo")
    Call<PromoCodeResponse> applyPromoCode(@Body Map<String, String> body);

    @DELETE("subscriptions/{id}")
    Call<Void> cancelSubscription(@Path("id") int subscriptionId);

    @GET("order/gateways")
    Call<PaymentGetewaysResponse> getPaymentGateways();

    /** Body: Replenishment {"gateway", "amount"} (amount in cents). */
    @POST("order/replenishment")
    Call<OrderResponse> postReplenishment(@Body Replenishment replenishment);

    @GET("bundles")
    Call<PaymentBundles> getPaymentBundles();

    /** Body: {"gateway": id or null}. */
    @POST("bundles/{id}")
    Call<DataResponse<PaymentBundleResponse>> buyPaymentBundle(@Path("id") int bundleId, @Body Map<String, String> body);

    @DELETE("bundles/{id}")
    Call<DataResponse<PaymentBundleCancel>> cancelPaymentBundle(@Path("id") int bundleId);

    /** Body: {"gateway"}. */
    @POST("bundles/compensate")
    Call<PaymentBundleCompensateResponse> compensatePaymentBundle(@Body PaymentBundleCompensateRequest request);
}
