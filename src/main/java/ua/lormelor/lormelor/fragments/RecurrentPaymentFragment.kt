/*
 * A bottom sheet where the user enters a recurring payment amount, accepts an offer contract and
 * starts a subscription. The host must call setGeteway and setCard, and may set callback, before
 * showing the sheet. The accept button checks the amount and passes the gateway, the card and the
 * scaled amount to RegularViewModel.subscribe. An observer on subscribeLiveData then drives the
 * loading state, shows a success or error dialog, and on success logs analytics, runs callback and
 * dismisses the sheet.
 */
package ua.lormelor.lormelor.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.utg.prostotv.mobile.R
import app.media.hide
import app.media.setLinkText
import app.media.show
import app.media.showMessageDialog
import app.network.State
import app.ui.binding.RegularAmountFragmentBinding
import regular.RegularViewModel
import analytics.Analytics
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.regular.RecurrentGeteway
import vod.provider.RegularProvider

class RecurrentPaymentFragment : BottomSheetDialogFragment() {

    private var geteway: RecurrentGeteway? = null
    private var card: PaymentCard? = null
    /**
     * Run after a successful subscription, after the analytics event and before the success dialog
     * is shown.
     */
    var callback: (() -> Unit)? = null

    private var _binding: RegularAmountFragmentBinding? = null
    private val viewModel: RegularViewModel by viewModels()
    /**
     * Mirrors the contract checkbox; the accept handler does nothing while this is false.
     */
    private var amountAccepted: Boolean = false

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws a
     * NullPointerException.
     */
    private val binding: RegularAmountFragmentBinding get() = _binding!!

    fun setCard(card: PaymentCard?) {
        this.card = card
    }

    fun setGeteway(geteway: RecurrentGeteway?) {
        this.geteway = geteway
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RegularAmountFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Swaps both buttons for the progress indicator, so the user cannot submit again while a
     * request is running.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            binding.loading.show()
            binding.acceptButton.hide()
            binding.cancelButton.hide()
        } else {
            binding.loading.hide()
            binding.acceptButton.show()
            binding.cancelButton.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the link part of the offer text opens the contract URL in an external viewer; if
        // the provider returns null, the tap does nothing.
        binding.offeroText.setLinkText(R.string.regular_offero, R.string.regular_offero_click) {
            val url = RegularProvider.getContractUrl() ?: return@setLinkText

            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
        }

        binding.offerContract.setOnCheckedChangeListener { button, checked ->
            amountAccepted = checked
            binding.acceptButton.isEnabled = checked
            // A disabled button is also dimmed to 60% opacity.
            binding.acceptButton.alpha = if (checked) 1f else 0.6f
        }

        binding.cancelButton.setOnClickListener { dismiss() }
        binding.acceptButton.setOnClickListener {
            if (amountAccepted) {
                val amount = parseAmount()
                // parseAmount yields 0 for empty or non-numeric text, so input such as "abc" shows
                // the zero-amount error.
                if (amount == 0) {
                    binding.amount.error = getString(R.string.regular_amount_zero)
                    binding.amount.requestFocus()
                    return@setOnClickListener
                }
                // The bound is inclusive: 500 is accepted and 501 is rejected.
                if (amount > 500) {
                    binding.amount.error = getString(R.string.regular_amount_too_large)
                    binding.amount.requestFocus()
                    return@setOnClickListener
                }
                // setGeteway and setCard must be called first; without them, as after
                // recreation, the sheet closes. The amount is sent times 100, so
                // 250 becomes 25000.
                val geteway = geteway
                val card = card
                if (geteway == null || card == null) {
                    dismiss()
                    return@setOnClickListener
                }
                viewModel.subscribe(geteway, card, amount * 100)
            }
        }

        viewModel.subscribeLiveData.observe(viewLifecycleOwner) { data ->
            val it = data.take() ?: return@observe
            when (it) {
                is State.Success -> {
                    // Loading is cleared before the analytics event, the callback and the dialog
                    // run; the dialog is built on the context before the sheet dismisses itself.
                    setLoading(false)
                    logPaymentEvent()
                    callback?.invoke()
                    MaterialDialog.Builder(requireContext())
                        .title(R.string.regular_success)
                        .positiveText(R.string.button_ok)
                        .show()
                    dismiss()
                }
                is State.Loading -> setLoading(it.loading)
                is State.Error -> {
                    setLoading(false)
                    showMessageDialog(
                        it.message,
                        it.code,
                        "Enter regular amount",
                        "post recurrent"
                    )
                }
            }
        }
    }

    /**
     * Any parse failure gives 0, for example "12.5" or a number beyond the Int range.
     */
    private fun parseAmount() = try {
        binding.amount.text.toString().toInt()
    } catch (ex: Exception) {
        0
    }

    private fun logPaymentEvent() {
        // Reads the field again at success time, so "250" is logged as "250UAH" in whole units,
        // not the value times 100.
        val amount = parseAmount()

        val bundle = Bundle().apply {
            putString("amount", "${amount}UAH")
            putString("geteway", geteway?.title ?: "")
        }
        // The same bundle is sent to both analytics sinks under the same event name.
        FirebaseAnalytics.getInstance(requireContext()).logEvent("fb_mob_regular", bundle)
        Analytics.getInstance(requireContext()).logEvent("fb_mob_regular", bundle)
    }

}
