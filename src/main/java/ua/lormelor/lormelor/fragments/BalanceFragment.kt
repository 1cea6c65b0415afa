/*
 * Lets the signed-in user top up their balance: it loads payment gateways from the API, lists
 * them, and when one is tapped turns the typed amount into an order and opens that order's payment
 * URL in another app. Each Retrofit callback is wrapped in a suspend function that returns a
 * State. Those functions run in the view lifecycle scope on the IO dispatcher, and their results
 * are handled back on Main. An unauthorized answer while loading gateways refreshes the token and
 * reloads. The binding, selectedGateway and openedPaymentUrl are the state shared across these
 * steps.
 */
package ua.lormelor.lormelor.fragments

import analytics.Analytics
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import api.ApiErrors
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.utg.prostotv.mobile.R
import app.ui.binding.FragmentBalanceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.network.State
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vod.provider.UserSession
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.PaymentGeteway
import ua.lormelor.common.models.PaymentGetewaysResponse
import ua.lormelor.common.models.Replenishment
import ua.lormelor.common.models.plans.OrderResponse
import app.media.DividerDecoration
import app.media.LocaleHelper
import app.media.fadeOut
import app.media.hide
import app.media.showMessageDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.media.fadeIn

class BalanceFragment : Fragment() {
    private var _binding: FragmentBalanceBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws,
     * which is why late callbacks use _binding directly.
     */
    private val binding get() = _binding!!

    private var selectedGateway: PaymentGeteway? = null
    // Set once the payment page was opened, so the user is reloaded when coming back
    private var openedPaymentUrl: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBalanceBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy once the view is gone; any later use of binding fails rather
        // than touching stale views.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Once set, the flag stays true, so every later resume of this fragment updates the user
        // again.
        if (openedPaymentUrl)
            UserSession.updateUser(LocaleHelper.applyLanguage(requireContext()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills the field with the server's recommended amount, rounded up to the whole units
        // enteredAmount reads ("69.0" would read as 0), which the user may edit before choosing a gateway.
        binding.amount.setText(UserSession.getUser()?.recommendedBalance?.let { kotlin.math.ceil(it).toInt() }?.toString() ?: "")
        loadGateways()
        binding.gatewaysList.addItemDecoration(DividerDecoration(requireContext(), R.drawable.divider_device))
        UserSession.getUser()?.let { user ->
            binding.balance.text = String.format(getString(R.string.profile_balance_current), user.balance)
        }
    }

    private val enteredAmount: Int
        get() = try {
            binding.amount.text.toString().toInt()
        } catch (e: Exception) { 0 }

    private fun openPaymentUrl(orderId: Int) {
        try {
            // startActivity throws if no app can handle the URL, so the flag is set only after the
            // page really opened.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.getPaymentUrl(orderId))))
            openedPaymentUrl = true
        } catch (e: Exception) {
            // After this dialog is dismissed, the hosting activity is closed.
            MaterialDialog.Builder(requireContext())
                .title(R.string.something_went_wrong)
                .content(e.message ?: e.localizedMessage ?: (e.cause?.message ?: ""))
                .positiveText(R.string.button_ok)
                .dismissListener { requireActivity().finish() }
                .show()
        }
    }

    private fun showGateways(gateways: List<PaymentGeteway>) {
        // Each load installs a fresh adapter; a tap on a row goes straight to selectGateway.
        binding.gatewaysList.adapter = PaymentGatewayAdapter(gateways, { onGateway ->
            Logger.log("onGeteway ${onGateway}")
            selectGateway(onGateway)
        })
    }

    private fun refreshUserAndRetry() {
        UserSession.refreshToken(requireContext(), object : UserSession.SessionCallback {
            override fun onError(error: APIError?) {
                // The view may already be destroyed when the refresh fails, so the spinner is
                // cleared only if the binding still exists.
                _binding?.loading?.setLoading(false)
                MaterialDialog.Builder(requireContext())
                    .title(R.string.something_went_wrong)
                    .content(error?.message ?: "")
                    .positiveText(R.string.button_ok)
                    .show()
            }
            override fun onRefreshed() {
                // Restarts the whole load, so the spinner shows and the container hides again
                // until the gateways arrive.
                loadGateways()
            }
        })
    }

    private fun logBalanceTopUp() {
        // The amount is read from the field again at logging time, in whole units, e.g. 150
        // becomes "150UAH".
        val amount = enteredAmount
        val bundle = Bundle()
        bundle.putString("amount", "${amount}UAH")
        bundle.putString("geteway", selectedGateway?.title ?: "")

        // The same event name and bundle go to both Firebase Analytics and the app's own
        // Analytics.
        FirebaseAnalytics.getInstance(requireContext()).logEvent("fb_mob_balance", bundle)
        Analytics.getInstance(requireContext()).logEvent("fb_mob_balance", bundle)
    }

    private fun selectGateway(gateway: PaymentGeteway) {
        // Stored before validation so the analytics event can name the gateway once the order
        // succeeds.
        selectedGateway = gateway
        // the amount is sent in hundredths
        val amount = enteredAmount * 100
        // This also catches empty or unparseable input, since enteredAmount returns 0 for those;
        // negative values pass on.
        if (0 == amount) {
            MaterialDialog.Builder(requireContext()).content(R.string.balance_amount_zero).positiveText(R.string.button_ok).show()
            return
        }
        postReplenishment(Replenishment(gateway.id, amount))
    }

    private fun postReplenishment(replenishment: Replenishment) {
        binding.loading.setLoading(true)
        // The view lifecycle scope is cancelled when the view is destroyed, so the Main step is
        // skipped instead of using a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val state = sendReplenishment(replenishment)
                withContext(Dispatchers.Main) {
                    binding.loading.setLoading(false)
                    // Only Success and Error are handled; any other State leaves the screen as it
                    // is with the spinner off.
                    when (state) {
                        is State.Success<OrderResponse> -> {
                            logBalanceTopUp()
                            openPaymentUrl(state.data.orderId)
                        }
                        is State.Error -> {
                            binding.loading.setLoading(false)
                            // A null message is shown as an empty string; the two labels are
                            // passed to the dialog helper unchanged.
                            this@BalanceFragment.showMessageDialog(state.message?: "", state.code, "Balance", "order/replenishment")
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private suspend fun sendReplenishment(replenishment: Replenishment): State<OrderResponse> =
        suspendCoroutine { cont ->
            ApiClient.postReplenishment(replenishment, object : Callback<OrderResponse> {
                override fun onResponse(call: Call<OrderResponse?>, response: Response<OrderResponse?>) {
                    if (response.isSuccessful && response.body() != null) {
                        cont.resume(State.success(response.body()!!))
                    }
                    else {
                        val error = ApiErrors.parseError(response)
                        cont.resume(State.error(error.status, error.message))
                    }
                }

                override fun onFailure(call: Call<OrderResponse?>, throwable: Throwable) {
                    // A transport failure (no usable response) resolves to an empty error rather
                    // than throwing.
                    cont.resume(State.emptyError())
                }
            })
        }

        private fun loadGateways() {
        binding.loading.setLoading(true)
        // The old content is hidden during the request and faded in only on success.
        binding.container.hide()
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val result = fetchGateways()
                withContext(Dispatchers.Main) {
                    handleGateways(result)
                }
            }
        }
    }

    private suspend fun fetchGateways(): State<List<PaymentGeteway>> =
        suspendCoroutine { cont ->
            ApiClient.getPaymentGateways(object : Callback<PaymentGetewaysResponse> {
                override fun onResponse(call: Call<PaymentGetewaysResponse?>, response: Response<PaymentGetewaysResponse?>) {
                    if (response.isSuccessful && response.body() != null) {
                        // Only the data list inside the response body is kept.
                        cont.resume(State.success(response.body()!!.data))
                    }
                    else {
                        val error = ApiErrors.parseError(response)
                        cont.resume(State.error(error.status, error.message))
                    }
                }

                override fun onFailure(call: Call<PaymentGetewaysResponse?>, throwable: Throwable) {
                    cont.resume(State.emptyError())
                }
            })
        }

    private fun handleGateways(state: State<List<PaymentGeteway>>) {
        when (state) {
            is State.Success -> {
                binding.loading.setLoading(false)
                binding.container.fadeIn()
                showGateways(state.data)
            }
            is State.Error -> {
                // The spinner stays on during the token refresh; it is cleared by the reload on
                // success or by the refresh error handler.
                if (ApiErrors.isUnauthorized(state.code)) {
                    refreshUserAndRetry()
                } else {
                    binding.loading.setLoading(false)
                    showMessageDialog(state.message, state.code, "Balance", "order/gateways")
                }
            }
            else -> Unit
        }
    }

    /**
     * Holds the gateway list as given and reports taps through the callback, without keeping any
     * selection itself.
     */
    class PaymentGatewayAdapter(
        private val gateways: List<PaymentGeteway>,
        private val onGatewayClick: (PaymentGeteway) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private class GatewayViewHolder(itemView: View, private val onGatewayClick: (PaymentGeteway) -> Unit) :
            RecyclerView.ViewHolder(itemView) {
            fun bind(geteway: PaymentGeteway) {
                // The listener is set again on every bind, so a recycled row reports the gateway
                // it currently shows.
                itemView.setOnClickListener { onGatewayClick(geteway) }
                itemView.findViewById<TextView>(R.id.geteway_title).text = geteway.title
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_payment_geteway, parent, false)
            return GatewayViewHolder(view, onGatewayClick)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as GatewayViewHolder).bind(gateways[position])
        }

        override fun getItemCount() = gateways.size
    }
}
