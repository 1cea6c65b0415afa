/*
 * Exposes the payment bundle operations (listing bundles, listing payment gateways, paying,
 * cancelling and compensating) to the UI as LiveData fields holding State values. Each public
 * method first sets its own LiveData to loading on the calling thread, then launches a coroutine
 * in viewModelScope that posts the result from PaymentBundleProvider or ApiClient. The gateway
 * list comes from a Retrofit callback that is turned into a suspend call. Refreshing bundles waits
 * until ChannelManager reports channels.
 */
package bundles.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import api.ApiClient
import api.ApiErrors
import logging.Logger
import ua.lormelor.common.models.PaymentGeteway
import ua.lormelor.common.models.PaymentGetewaysResponse
import ua.lormelor.common.models.bundles.PaymentBundle
import ua.lormelor.common.models.bundles.PaymentBundleCancel
import ua.lormelor.common.models.bundles.PaymentBundleCompensateResponse
import ua.lormelor.common.models.bundles.PaymentBundleResponse
import ua.lormelor.common.models.bundles.PaymentBundles
import vod.provider.ChannelManager
import vod.provider.PaymentBundleProvider

class BundleViewModel : ViewModel() {

    /**
     * Each operation has its own lazily created LiveData, so observers of one result never see
     * another operation's states.
     */
    val bundles : MutableLiveData<State<PaymentBundles>> by lazy { MutableLiveData<State<PaymentBundles>>() }
    val geteways : MutableLiveData<State<List<PaymentGeteway>>> by lazy { MutableLiveData<State<List<PaymentGeteway>>>() }
    val bundleResponse : MutableLiveData<State<PaymentBundleResponse>> by lazy { MutableLiveData<State<PaymentBundleResponse>>() }
    val bundleCancel : MutableLiveData<State<PaymentBundleCancel>> by lazy { MutableLiveData<State<PaymentBundleCancel>>() }
    val compensate : MutableLiveData<State<PaymentBundleCompensateResponse>> by lazy { MutableLiveData<State<PaymentBundleCompensateResponse>>() }

    fun cancelBundle(paymentBundle: PaymentBundle) {
        // Setting value directly, unlike postValue, must happen on the main thread; it makes
        // loading visible before the coroutine starts.
        bundleCancel.value = State.loading(true)
        viewModelScope.launch {
            bundleCancel.postValue(PaymentBundleProvider.cancelBundle(paymentBundle))
        }
    }

    fun doCompensate(geteway: PaymentGeteway) {
        compensate.value = State.loading(true)
        viewModelScope.launch {
            compensate.postValue(PaymentBundleProvider.compensateBundle(geteway))
        }
    }

    fun doPayment(paymentBundle: PaymentBundle, geteway: PaymentGeteway?) {
        bundleResponse.value = State.loading(true)
        viewModelScope.launch {
            bundleResponse.postValue(PaymentBundleProvider.payBundle(paymentBundle, geteway))
        }
    }

    fun loadGeteways() {
        geteways.value = State.loading(true)
        viewModelScope.launch {
            geteways.postValue(requestGeteways())
        }
    }

    fun refreshBundles(refresh: Boolean) {
        Logger.log("refreshBundles")
        bundles.value = State.loading(true)
        viewModelScope.launch {
            // NEED TO WAIT CHANNELS!
            while (ChannelManager.getChannels().isEmpty()) delay(1000)
            val response = PaymentBundleProvider.getBundles(refresh)
            // A success is rewrapped with State.success, while any other state is passed through
            // unchanged.
            if (response is State.Success)
                bundles.postValue(State.success(response.data))
            else
                bundles.postValue(response)
        }
    }

    /**
     * Suspends until GetewaysCallback resumes the continuation, which happens once per call on
     * either the failure or the response path.
     */
    private suspend fun requestGeteways() = suspendCoroutine<State<List<PaymentGeteway>>> {
        ApiClient.getPaymentGateways(GetewaysCallback(it))
    }

    private class GetewaysCallback (
        private val continuation: Continuation<State<List<PaymentGeteway>>>
    ) : retrofit2.Callback<PaymentGetewaysResponse> {
        override fun onFailure(call: retrofit2.Call<PaymentGetewaysResponse>, t: Throwable) {
           // The throwable is dropped, so every transport failure shows up as the same empty
           // error.
           continuation.resume(State.emptyError())
        }

        override fun onResponse(call: retrofit2.Call<PaymentGetewaysResponse>, response: retrofit2.Response<PaymentGetewaysResponse>) {
            // A successful HTTP code with a null body is treated as an error and passed to
            // ApiErrors.parseError.
            if (response.isSuccessful && response.body() != null) {
                continuation.resume(State.success(response.body()!!.data))
            } else {
                with (ApiErrors.parseError(response)) {
                    continuation.resume(State.error(status, message))
                }
            }
        }
    }
}
