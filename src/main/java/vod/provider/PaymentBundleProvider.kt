/*
 * Wraps the payment-bundle calls of ApiClient and keeps one shared in-memory bundle list.
 * refreshBundles starts a callback-based fetch that replaces that list. On success it also asks
 * ChannelManager to recompute channel data and sends a broadcast. The suspend functions turn each
 * Retrofit callback into a coroutine result with suspendCoroutine. Each private callback class
 * resumes its continuation with State.success on a successful response with a body, and otherwise
 * with an error State tagged by a route label. Both list-fetch paths store the list on success and
 * clear it to null on any failure.
 */
package vod.provider

import android.content.Context
import android.content.Intent
import api.ApiClient
import api.ApiErrors
import app.network.State
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.DataResponse
import ua.lormelor.common.models.PaymentGeteway
import ua.lormelor.common.models.bundles.PaymentBundle
import ua.lormelor.common.models.bundles.PaymentBundleCancel
import ua.lormelor.common.models.bundles.PaymentBundleCompensateRequest
import ua.lormelor.common.models.bundles.PaymentBundleCompensateResponse
import ua.lormelor.common.models.bundles.PaymentBundleResponse
import ua.lormelor.common.models.bundles.PaymentBundles

object PaymentBundleProvider {
    /**
     * Shared by refreshBundles, getBundles and BundlesCallback. It is null until a list fetch
     * succeeds, and it is reset to null after any failed list fetch.
     */
    private var cachedBundles: PaymentBundles? = null

    @JvmStatic
    fun setCachedBundles(bundles: PaymentBundles?) {
        cachedBundles = bundles
    }

    @JvmStatic
    fun getCachedBundles(): PaymentBundles? = cachedBundles

    @JvmStatic
    fun refreshBundles(context: Context) {
        ApiClient.getPaymentBundles(object : Callback<PaymentBundles> {
            override fun onResponse(call: Call<PaymentBundles>, response: Response<PaymentBundles>) {
                val bundles = response.body()
                if (response.isSuccessful && bundles != null) {
                    setCachedBundles(bundles)
                    // These ChannelManager updates run only after setCachedBundles, so the new
                    // list is already in place when they start, and the broadcast is sent after
                    // both.
                    ChannelManager.updateFilteredChannels()
                    ChannelManager.updateTopCategoriesAvailability()
                    // Notify listeners that the plans were updated
                    context.sendBroadcast(Intent("li.prostotv.Broadcast.PlansUpdated"))
                } else {
                    // A non-2xx response or an empty body clears the cache instead of keeping the
                    // previous list, and no broadcast is sent.
                    setCachedBundles(null)
                }
            }

            override fun onFailure(call: Call<PaymentBundles>, t: Throwable) {
                setCachedBundles(null)
            }
        })
    }

    /**
     * With cache true and a stored list, this returns that list without a network call; otherwise
     * it suspends until BundlesCallback resumes. For example, getBundles(true) right after a
     * failed fetch finds null and goes to the network.
     */
    suspend fun getBundles(cache: Boolean): State<PaymentBundles> {
        return if (cache && cachedBundles != null) {
            State.success(cachedBundles!!)
        } else {
            // Retrofit invokes exactly one of onResponse or onFailure, so the continuation handed
            // to the callback is resumed once.
            suspendCoroutine { cont ->
                ApiClient.getPaymentBundles(BundlesCallback(cont))
            }
        }
    }

    /**
     * When gateway is null, a null gateway id is passed on to buyPaymentBundle.
     */
    suspend fun payBundle(bundle: PaymentBundle, gateway: PaymentGeteway?): State<PaymentBundleResponse> =
        suspendCoroutine { cont ->
            ApiClient.buyPaymentBundle(bundle.id, gateway?.id, BundleCallback(cont))
        }

    suspend fun compensateBundle(gateway: PaymentGeteway): State<PaymentBundleCompensateResponse> =
        suspendCoroutine { cont ->
            ApiClient.compensatePaymentBundle(PaymentBundleCompensateRequest(gateway.id), CompensateCallback(cont))
        }

    suspend fun cancelBundle(bundle: PaymentBundle): State<PaymentBundleCancel> =
        suspendCoroutine { cont ->
            ApiClient.cancelPaymentBundle(bundle.id, CancelBundleCallback(cont))
        }

    /**
     * This follows the pattern the other callbacks share: an unsuccessful status or null body is
     * turned into an error through ApiErrors.parseError, and a transport failure becomes status 0
     * with no parsed data.
     */
    private class CompensateCallback(
        private val cont: Continuation<State<PaymentBundleCompensateResponse>>
    ) : Callback<PaymentBundleCompensateResponse> {
        override fun onResponse(call: Call<PaymentBundleCompensateResponse>, response: Response<PaymentBundleCompensateResponse>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                cont.resume(State.success(body))
            } else {
                val err = ApiErrors.parseError(response)
                val state = State.errorWithData(err.status, err.message, err, "post compensate")
                cont.resume(state)
            }
        }

        override fun onFailure(call: Call<PaymentBundleCompensateResponse>, t: Throwable) {
            // The message falls back from t.message to the cause's message to "Unknown". For
            // example, an exception with a null message wrapping one whose message is "timeout"
            // yields "timeout" with status 0.
            val e = t.message ?: t.cause?.message ?: "Unknown"
            cont.resume(State.errorWithRoute(0, e, "post compensate"))
        }
    }

    private class CancelBundleCallback(
        private val cont: Continuation<State<PaymentBundleCancel>>
    ) : Callback<DataResponse<PaymentBundleCancel>> {
        override fun onResponse(call: Call<DataResponse<PaymentBundleCancel>>, response: Response<DataResponse<PaymentBundleCancel>>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // This unwraps the DataResponse envelope, so the caller receives only the inner
                // data.
                cont.resume(State.success(body.data))
            } else {
                val err = ApiErrors.parseError(response)
                val state = State.errorWithData(err.status, err.message, err, "del bundles/{bundle_id}")
                cont.resume(state)
            }
        }

        override fun onFailure(call: Call<DataResponse<PaymentBundleCancel>>, t: Throwable) {
            val e = t.message ?: t.cause?.message ?: "Unknown"
            cont.resume(State.errorWithRoute(0, e, "del bundles/{bundle_id}"))
        }
    }

    private class BundleCallback(
        private val cont: Continuation<State<PaymentBundleResponse>>
    ) : Callback<DataResponse<PaymentBundleResponse>> {
        override fun onResponse(call: Call<DataResponse<PaymentBundleResponse>>, response: Response<DataResponse<PaymentBundleResponse>>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                val data = body.data
                cont.resume(State.success(data))
            } else {
                val err = ApiErrors.parseError(response)
                val state = State.errorWithData(err.status, err.message, err, "bundles/{bundle_id}")
                cont.resume(state)
            }
        }

        override fun onFailure(call: Call<DataResponse<PaymentBundleResponse>>, t: Throwable) {
            val e = t.message ?: t.cause?.message ?: "Unknown"
            cont.resume(State.errorWithRoute(0, e, "bundles/{bundle_id}"))
        }
    }

    /**
     * Unlike the other callbacks, this one also writes the shared cache, and on success it fills
     * each bundle's channels before resuming.
     */
    private class BundlesCallback(private val cont: Continuation<State<PaymentBundles>>): Callback<PaymentBundles> {
        override fun onResponse(call: Call<PaymentBundles>, response: Response<PaymentBundles>) {
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // The cache holds a reference to the same body object that the loop below mutates,
                // so the resolved channel lists are also visible through getCachedBundles.
                setCachedBundles(body)
                // Resolve each bundle's channel ids against the known channels
                body.data.forEach {
                    // Ids with no match in ChannelManager.getChannels() are skipped; matched channels
                    // keep the order of channelsIds.
                    val channels = arrayListOf<Channel>()
                    // For each id, getChannels() is called and searched linearly. A duplicate id
                    // in channelsIds adds the same channel twice.
                    it.content.channelsIds.forEach { id ->
                        ChannelManager.getChannels().find { it.id == id }?.let { channel ->
                            channels += channel
                        }
                    }
                    // This replaces any earlier channels list on the bundle, so an id with no
                    // match is dropped rather than left over from a previous resolve.
                    it.content.channels = channels
                }
                cont.resume(State.success(body))
            } else {
                // A failure clears the cache here as well, the same as in refreshBundles.
                setCachedBundles(null)
                val err = ApiErrors.parseError(response)
                val state = State.errorWithData(err.status, err.message, err, "/bundles")
                cont.resume(state)
            }
        }

        override fun onFailure(call: Call<PaymentBundles>, t: Throwable) {
            setCachedBundles(null)
            val e = t.message ?: t.cause?.message ?: "Unknown"
            cont.resume(State.errorWithRoute(0, e, "/bundles"))
        }
    }
}
