/*
 * Wraps the backend's Retrofit interfaces in static methods. Each call method builds a request
 * body where one is needed, takes a Call from ApiService and enqueues it with the caller's
 * Callback, so the result reaches the caller only through that callback. init fills the static
 * fields every other method reads, building three Retrofit instances: ApiService and ProstoApi at
 * the base URL itself, VodApi at "vod/" beneath it. The base URL also feeds the payment page
 * links, and it is read again on each of those calls.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.network.BuildConfig;

import okhttp3.OkHttpClient;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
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
import ua.lormelor.common.network.ProstoApi;
import ua.lormelor.common.network.RequestInterceptor;
import ua.lormelor.common.network.VodApi;

/**
 * Static entry point to the backend. init must run first (App.onCreate). All three services share
 * one OkHttp client, so every request passes through RequestInterceptor, and callbacks run on the
 * main thread.
 */
public class ApiClient {
    /** System property that overrides BuildConfig.BASE_URL (e.g. a test server's port); ends with "/". */
    public static final String BASE_URL_PROPERTY = "lormelor.api.url";

    /**
     * Written only by init and read without synchronization everywhere else; all four are null
     * until init runs, and a second init replaces every one of them.
     */
    private static Context appContext;
    private static ApiService service;
    private static ProstoApi prostoApi;
    private static VodApi vodApi;

    public static void init(Context context) {
        // Stores the application context instead of the given one, so an Activity passed in is not
        // held after it ends.
        appContext = context.getApplicationContext();

        // This one client carries the interceptor and the timeouts for all three services: 15
        // seconds to connect and 30 seconds between reads of a response.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Callbacks are delivered on the main thread, as Retrofit does on a device.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each callback Runnable is posted to the main looper's queue, and post's boolean result
        // is ignored, so a callback the queue refuses is dropped without notice.
        Executor mainExecutor = mainHandler::post;

        // Read once here, so a property set after init does not move the services; getPaymentUrl
        // and buildUrl read it again and would follow the new value.
        String baseUrl = getBaseUrl();
        // Each buildRetrofit call makes a separate Retrofit; ApiService and ProstoApi share the
        // base URL and the client, but not the Retrofit instance.
        service = buildRetrofit(baseUrl, client, mainExecutor).create(ApiService.class);
        prostoApi = buildRetrofit(baseUrl, client, mainExecutor).create(ProstoApi.class);
        // Retrofit rejects a base URL that does not end in "/", which is why the property must end
        // with one; a base of ".../api/" gives ".../api/vod/" here.
        vodApi = buildRetrofit(baseUrl + "vod/", client, mainExecutor).create(VodApi.class);
    }

    private static Retrofit buildRetrofit(String baseUrl, OkHttpClient client, Executor callbackExecutor) {
        // Gson writes the Map and model bodies as JSON objects and parses the answers into the
        // model classes named in ApiService.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(callbackExecutor)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static String getBaseUrl() {
        // The system property wins whenever it is set; there is no caching, so each call sees its
        // current value.
        return System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL);
    }

    /** The application context given to init; RequestInterceptor reads the session through it. */
    public static Context getContext() {
        // Null until init has run.
        return appContext;
    }

    public static ProstoApi getProstoApi() {
        // Null until init has run; the same holds for getVodApi.
        return prostoApi;
    }

    public static VodApi getVodApi() {
        return vodApi;
    }

    /** "aa:bb:cc:dd:ee:ff" as "AA:BB:CC:DD:EE:FF". */
    public static String formatMac(String mac) {
        // Locale.US keeps the result the same whatever the device locale is. mac must not be null,
        // and ApiHeaders.getMacAddress can return null, so check that value first.
        return mac.toUpperCase(java.util.Locale.US);
    }

    // ---- Start-up and live TV ----

    public static void getSettings(Callback<SettingsResponse> callback) {
        // Returns at once, like every call method below: enqueue runs the request on OkHttp's
        // threads, and the callback then runs through the main-thread executor set up in init.
        service.getSettings().enqueue(callback);
    }

    /** playlist is the Base64 of the ISP playlist ("" when there is none). */
    public static void getPlaylist(String playlist, Callback<ChannelsResponse> callback) {
        // The body is the one-entry map {"playlist": playlist}.
        service.getPlaylist(Collections.singletonMap("playlist", playlist)).enqueue(callback);
    }

    public static void getMainCollections(Callback<MainCollectionsResponse> callback) {
        service.getMainCollections().enqueue(callback);
    }

    public static void getParentControl(Callback<ParentControl> callback) {
        service.getParentControl().enqueue(callback);
    }

    public static void addParentControl(int channelId, Callback<Void> callback) {
        // channelId goes into the URL path, not the body, here and in removeParentControl,
        // addFavorite and removeFavorite.
        service.addParentControl(channelId).enqueue(callback);
    }

    public static void removeParentControl(int channelId, Callback<Void> callback) {
        service.removeParentControl(channelId).enqueue(callback);
    }

    public static void loadTopChannels(Set<Integer> channelIds, Callback<TopChannels> callback) {
        // The same {"channels": [...]} body shape is used by getTopBanners, getLitePrograms and
        // syncFavoriteIds.
        service.loadTopChannels(channelsBody(channelIds)).enqueue(callback);
    }

    public static void getTopBanners(Set<Integer> channelIds, Callback<TopBanners> callback) {
        service.getTopBanners(channelsBody(channelIds)).enqueue(callback);
    }

    public static void getLitePrograms(Set<Integer> channelIds, Callback<LitePrograms> callback) {
        service.getLitePrograms(channelsBody(channelIds)).enqueue(callback);
    }

    public static void addFavorite(int channelId, Callback<Void> callback) {
        service.addFavorite(channelId).enqueue(callback);
    }

    public static void removeFavorite(int channelId, Callback<Void> callback) {
        service.removeFavorite(channelId).enqueue(callback);
    }

    /** Sends the favourite channel ids in the order the set iterates them. */
    public static void syncFavoriteIds(Set<Integer> channelIds, Callback<Void> callback) {
        service.syncFavoriteIds(channelsBody(channelIds)).enqueue(callback);
    }

    public static void checkCas(String streamUrl, Callback<CasResponse> callback) {
        // The stream URL travels in the JSON body as {"url": streamUrl}.
        service.checkCas(Collections.singletonMap("url", streamUrl)).enqueue(callback);
    }

    public static void getSpeedtests(Callback<SpeedtestResponse> callback) {
        service.getSpeedtests().enqueue(callback);
    }

    private static Map<String, List<Integer>> channelsBody(Set<Integer> channelIds) {
        // Copies the set into a list in iteration order; a LinkedHashSet of 5, 2, 9 gives
        // {"channels":[5,2,9]}, an empty set gives {"channels":[]}, and a HashSet gives no
        // particular order.
        return Collections.singletonMap("channels", new ArrayList<>(channelIds));
    }

    // ---- Accounts ----

    public static void login(Map<String, String> params, Callback<Map<String, String>> callback) {
        // params becomes the JSON body as given, with no keys added or checked; the answer map
        // holds "token" on success. The other account calls taking params work the same way.
        service.login(params).enqueue(callback);
    }

    public static void registerEmail(Map<String, String> params, Callback<Map<String, String>> callback) {
        service.registerEmail(params).enqueue(callback);
    }

    public static void registerPhone(Map<String, String> params, Callback<Void> callback) {
        service.registerPhone(params).enqueue(callback);
    }

    public static void confirmPhone(Map<String, String> params, Callback<Map<String, String>> callback) {
        service.confirmPhone(params).enqueue(callback);
    }

    public static void resendPhoneCode(Map<String, String> params, Callback<Void> callback) {
        service.resendPhoneCode(params).enqueue(callback);
    }

    public static void resetPassword(Map<String, String> params, Callback<Void> callback) {
        service.resetPassword(params).enqueue(callback);
    }

    public static void confirmPhoneCode(Map<String, String> params, Callback<Map<String, String>> callback) {
        service.confirmPhoneCode(params).enqueue(callback);
    }

    public static void setNewPasswordByPhone(Map<String, String> params, Callback<Void> callback) {
        service.setNewPasswordByPhone(params).enqueue(callback);
    }

    public static void setNewPasswordByEmail(Map<String, String> params, Callback<Void> callback) {
        service.setNewPasswordByEmail(params).enqueue(callback);
    }

    /** Trades the stored JWT (sent by RequestInterceptor) for a fresh one. */
    public static void requestToken(Callback<Map<String, String>> callback) {
        service.requestToken().enqueue(callback);
    }

    public static void getUserInfo(Callback<UserInfoResponse> callback) {
        service.getUserInfo().enqueue(callback);
    }

    /** Carries the session's token taken now: UserSession drops it right after this call, before the request goes out. */
    public static void notifyLogout(int userId, Callback<Void> callback) {
        // An explicit Authorization header is passed, so RequestInterceptor does not add its own
        // and the token read at this moment is the one sent.
        service.notifyLogout("Bearer " + vod.provider.UserSession.getJwt(getContext()), userId).enqueue(callback);
    }

    public static void verifyFirebaseToken(Map<String, String> params, Callback<FirebaseVerifyResponse> callback) {
        service.verifyFirebaseToken(params).enqueue(callback);
    }

    public static void postAuthVerified(Map<String, String> params, Callback<Map<String, String>> callback) {
        service.postAuthVerified(params).enqueue(callback);
    }

    public static void postAuthRegisterVerified(Map<String, String> params, Callback<Map<String, String>> callback) {
        service.postAuthRegisterVerified(params).enqueue(callback);
    }

    public static void postVerifyBind(Map<String, String> params, Callback<Void> callback) {
        service.postVerifyBind(params).enqueue(callback);
    }

    public static void getDevices(Callback<DeviceResponse> callback) {
        service.getDevices().enqueue(callback);
    }

    public static void deleteDevice(String uuid, Callback<Void> callback) {
        service.deleteDevice(uuid).enqueue(callback);
    }

    /** Device-limit flow: token is APIError.getToken(), sent in place of the JWT. */
    public static void deleteDevice(String token, String uuid, Callback<Void> callback) {
        // Uses the ApiService overload with an Authorization parameter; the three-argument form
        // differs from deleteDevice(uuid, callback) only in this explicit header.
        service.deleteDevice("Bearer " + token, uuid).enqueue(callback);
    }

    // ---- Payments ----

    public static void getPlans(Callback<PlansResponse> callback) {
        service.getPlans().enqueue(callback);
    }

    public static void createOrder(int priceId, int userId, Callback<OrderResponse> callback) {
        // priceId goes into the path and userId into the body as {"user_id": userId}.
        service.createOrder(priceId, Collections.singletonMap("user_id", userId)).enqueue(callback);
    }

    /** The web page that pays an order; opened in the browser. */
    public static String getPaymentUrl(int orderId) {
        // With a base URL ending ".../" and orderId 42, this gives "...order/42/pay".
        return getBaseUrl() + "order/" + orderId + "/pay";
    }

    /** The web page of a bundle invoice; opened in the browser. */
    public static String buildUrl(int invoiceId) {
        // With invoiceId 7, this gives the base URL followed by "bundles/invoice/7".
        return getBaseUrl() + "bundles/invoice/" + invoiceId;
    }

    /** data is the Base64 of {"signed_data", "order_id"}. */
    public static void verifyPurchase(String data, Callback<Void> callback) {
        // data is wrapped as {"data": data} and not decoded here.
        service.verifyPurchase(Collections.singletonMap("data", data)).enqueue(callback);
    }

    public static void applyPromoCode(String code, Callback<PromoCodeResponse> callback) {
        service.applyPromoCode(Collections.singletonMap("code", code)).enqueue(callback);
    }

    public static void cancelSubscription(int subscriptionId, Callback<Void> callback) {
        service.cancelSubscription(subscriptionId).enqueue(callback);
    }

    public static void getPaymentGateways(Callback<PaymentGetewaysResponse> callback) {
        service.getPaymentGateways().enqueue(callback);
    }

    public static void postReplenishment(Replenishment replenishment, Callback<OrderResponse> callback) {
        service.postReplenishment(replenishment).enqueue(callback);
    }

    public static void getPaymentBundles(Callback<PaymentBundles> callback) {
        service.getPaymentBundles().enqueue(callback);
    }

    /** Without a gateway the bundle is paid from the balance; the body is then {}. */
    public static void buyPaymentBundle(int bundleId, String gatewayId, Callback<DataResponse<PaymentBundleResponse>> callback) {
        // A mutable map is used so the gateway key can be left out; gatewayId "card" gives
        // {"gateway":"card"}, while null leaves the map empty.
        Map<String, String> body = new HashMap<>();
        if (gatewayId != null) body.put("gateway", gatewayId);
        service.buyPaymentBundle(bundleId, body).enqueue(callback);
    }

    public static void cancelPaymentBundle(int bundleId, Callback<DataResponse<PaymentBundleCancel>> callback) {
        service.cancelPaymentBundle(bundleId).enqueue(callback);
    }

    public static void compensatePaymentBundle(PaymentBundleCompensateRequest request, Callback<PaymentBundleCompensateResponse> callback) {
        service.compensatePaymentBundle(request).enqueue(callback);
    }
}
