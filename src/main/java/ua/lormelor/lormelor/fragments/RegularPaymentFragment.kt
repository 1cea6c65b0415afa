/*
 * A full-screen dialog for managing recurring payments. It asks RegularViewModel for the recurrent
 * state and shows one of two views: a list of gateways to choose from, or, when subscription data
 * exists, its cards with add, delete and unsubscribe actions. Four LiveData observers drive the
 * screen; in each, a Loading state sets the shared loading view, and an Error state clears it and
 * shows a message dialog. The selectedGeteway field is shared between rendering, the cards sheet
 * and the add-card error text, and pendingRedirect links the add-card redirect to the reload in
 * onResume.
 */
package ua.lormelor.lormelor.fragments

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.media.hide
import app.media.show
import app.media.showMessageDialog
import app.network.OneShot
import app.network.State
import app.ui.binding.RegularFragmentBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.regular.AddCardResponse
import ua.lormelor.common.models.regular.Recurrent
import ua.lormelor.common.models.regular.RecurrentData
import ua.lormelor.common.models.regular.RecurrentGeteway
import ua.lormelor.lormelor.adapters.GenericAdapter
import regular.RegularViewModel

class RegularPaymentFragment : DialogFragment() {

    private val viewModel: RegularViewModel by viewModels()

    private var _binding: RegularFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access after onDestroyView nulls
     * _binding throws.
     */
    private val binding get() = _binding!!

    /**
     * Gateway the current action applies to. It is set when a gateway row is tapped or rebuilt in
     * renderRecurrentData, then handed to the cards sheet and used in the add-card error path.
     */
    private var selectedGeteway: RecurrentGeteway? = null
    /**
     * Set after the external add-card page is opened and consumed once by onResume.
     */
    private var pendingRedirect = false

    override fun getTheme(): Int {
        return R.style.MyDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Statusbar colour only takes effect on the window when it draws system bar backgrounds,
        // so the flag is added before the colour.
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog.window!!.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent because DialogFragment attaches the returned root itself.
        _binding = RegularFragmentBinding.inflate(inflater)

        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener { dismiss() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // reload after returning from the external add-card page
        if (pendingRedirect) {
            // Cleared before reloading so that later resumes, for any other reason, do not trigger
            // another load.
            pendingRedirect = false
            viewModel.loadRecurrent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load starts before the observers are attached; LiveData hands its latest value to an
        // observer when it starts observing, so an early result is still rendered.
        viewModel.loadRecurrent()

        viewModel.recurrentLiveData.observe(viewLifecycleOwner) { state ->
            if (state is State.Success<*>) {
                binding.loading.setLoading(false)
                val recurrent = state.data as Recurrent
                // Non-null data means a subscription already exists and its cards are shown;
                // otherwise the user picks one of filteredGeteways.
                if (recurrent.data != null) renderRecurrentData(recurrent.data!!)
                else {
                    val geteways = recurrent.filteredGeteways
                    renderGateways(geteways)
                }
            } else if (state is State.Loading) {
                binding.loading.setLoading(state.loading)
            } else if (state is State.Error) {
                binding.loading.setLoading(false)
                showMessageDialog(state.message, state.code, "Regular payment", "/recurrent")
            }
        }

        viewModel.cardsLiveData.observe(viewLifecycleOwner) { state ->
            if (state is State.Success<*>) {
                binding.loading.setLoading(false)
                // The payload is wrapped in OneShot; when take() yields null no sheet is opened.
                val cards = (state.data as OneShot<List<PaymentCard>>).take()
                if (cards != null) showCardsSheet(cards)
            } else if (state is State.Loading) {
                binding.loading.setLoading(state.loading)
            } else if (state is State.Error) {
                binding.loading.setLoading(false)
                showMessageDialog(state.message, state.code, "Regular", "/cards")
            }
        }

        viewModel.unsubscribeLiveData.observe(viewLifecycleOwner) { state ->
            if (state is State.Success<*>) {
                Toast.makeText(requireContext(), R.string.successful, Toast.LENGTH_SHORT).show()
                // After a successful unsubscribe the recurrent state is reloaded so the screen
                // matches it.
                viewModel.loadRecurrent()
            } else if (state is State.Loading) {
                binding.loading.setLoading(state.loading)
            } else if (state is State.Error) {
                binding.loading.setLoading(false)
                showMessageDialog(state.message, state.code, "Regular", "delete /recurrent")
            }
        }

        viewModel.addCardLiveData.observe(viewLifecycleOwner) { state ->
            if (state is State.Success<*>) {
                binding.loading.setLoading(false)
                val response = (state.data as OneShot<AddCardResponse>).take()

                if (response != null) {
                    // Only the "redirect" type is handled. Its URL is opened with ACTION_VIEW in
                    // another app, and pendingRedirect makes onResume reload the state when the
                    // user returns. Any other type only shows a toast.
                    if (response.type == "redirect") {
                        val openPageIntent = Intent(Intent.ACTION_VIEW)
                        openPageIntent.data = Uri.parse(response.redirect)
                        startActivity(openPageIntent)
                        pendingRedirect = true
                    } else {
                        Toast.makeText(requireContext(), "incorrect TYPE", Toast.LENGTH_SHORT).show()
                    }
                }
            } else if (state is State.Loading) {
                binding.loading.setLoading(state.loading)
            } else if (state is State.Error) {
                binding.loading.setLoading(false)
                showMessageDialog(state.message, state.code, "Regular",
                    "post /cards/" + selectedGeteway?.id)
            }
        }
    }

    /**
     * Gateway view: the add-card and unsubscribe buttons are hidden. Tapping a row records the
     * gateway and requests its cards, and the cards observer then opens RegularCardsSheet.
     */
    private fun renderGateways(list: List<RecurrentGeteway>) {
        binding.message.setText(R.string.regular_message)
        binding.paymentTitle.show()
        binding.getewaysList.show()
        binding.addCard.hide()
        binding.unsubscribeButton.hide()

        binding.getewaysList.adapter = GenericAdapter(list, R.layout.item_payment_geteway,
            onBind = { gateway, view, _ ->
                view.setOnClickListener {
                    selectedGeteway = gateway
                    viewModel.loadCards(gateway.id)
                }
                view.findViewById<TextView>(R.id.geteway_title).text = gateway.title
            }
        )
    }

    /**
     * Subscription view. r.gateway is passed as both RecurrentGeteway constructor arguments, so
     * selectedGeteway is set even though no gateway row was tapped.
     */
    private fun renderRecurrentData(r: RecurrentData) {
        selectedGeteway = RecurrentGeteway(r.gateway, r.gateway)
        binding.message.text = String.format(getString(R.string.regular_message_2), r.gateway)
        binding.paymentTitle.hide()
        binding.addCard.show()
        binding.addCard.setOnClickListener { viewModel.addCard(r.gateway) }
        binding.unsubscribeButton.show()
        binding.unsubscribeButton.setOnClickListener { showUnsubscribeConfirm() }

        // The same list view is reused, now holding the subscription's cards instead of gateways.
        binding.getewaysList.adapter = GenericAdapter(r.cards, R.layout.item_card_small,
            onBind = { card, view, _ ->
                // unsubscribe
                view.setOnClickListener {
                    // Tapping a row acts only for the card carrying the subscription, which opens
                    // the unsubscribe confirmation.
                    if (card.subscription) showUnsubscribeConfirm()
                }
                // delete
                view.findViewById<ImageView>(R.id.card_delete).setOnClickListener {
                    onDeleteClick(r, card)
                }
                // mask
                val builder = StringBuilder()
                for ((i, char) in card.mask.withIndex()) {
                    // A space goes before every fourth character except the first: "12345678"
                    // becomes "1234 5678", and "123456" becomes "1234 56".
                    if (i > 0 && i % 4 == 0) builder.append(" ")
                    builder.append(char)
                }
                view.findViewById<TextView>(R.id.card_mask).text = builder.toString()
                // active label
                view.findViewById<TextView>(R.id.card_active).visibility =
                    if (card.subscription) View.VISIBLE else View.GONE
            }
        )
    }

    /**
     * Asks for confirmation with the card mask in the message. Only Yes calls recurrentDelCard
     * with the subscription's gateway and the card.
     */
    private fun onDeleteClick(data: RecurrentData, card: PaymentCard) {
        MaterialDialog.Builder(requireContext())
            .content(String.format(getString(R.string.regular_card_delete_message), card.mask))
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_no)
            .onPositive { _, _ ->
                viewModel.recurrentDelCard(data.gateway, card)
            }
            .show()
    }

    /**
     * The sheet gets the gateway, the cards and a callback that reloads the recurrent state. It is
     * shown through childFragmentManager, so it belongs to this dialog.
     */
    private fun showCardsSheet(list: List<PaymentCard>) {
        val sheet = RegularCardsSheet()
        sheet.geteway = selectedGeteway
        sheet.cards = list
        sheet.callback = { viewModel.loadRecurrent() }
        sheet.show(childFragmentManager, null)
    }

    /**
     * Shared by the unsubscribe button and the subscribed card row. Only Yes calls
     * viewModel.unsubscribe(), and the result arrives through unsubscribeLiveData.
     */
    private fun showUnsubscribeConfirm() {
        MaterialDialog.Builder(requireContext())
            .content(R.string.regular_unsubscribe_message)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_no)
            .onPositive { _, _ -> viewModel.unsubscribe() }
            .show()
    }

}
