/*
 * Shows a bottom sheet listing a gateway's saved payment cards, where the user can add a card,
 * delete one, pick one for a recurring payment, or turn off an active subscription. The caller
 * sets geteway, cards and callback before the sheet is shown. onViewCreated puts the passed list
 * into the view model's cards state and then observes three LiveData streams. Their Success,
 * Loading and Error states drive the list, the progress indicators and the error dialogs. After an
 * add-card redirect, onResume reloads the cards once the user comes back.
 */
package ua.lormelor.lormelor.fragments

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import app.media.hide
import app.media.show
import app.media.showMessageDialog
import app.network.OneShot
import app.network.State
import app.ui.binding.FragmentCardsBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.utg.prostotv.mobile.R
import logging.Logger
import regular.RegularViewModel
import ua.lormelor.common.models.PaymentCard
import ua.lormelor.common.models.regular.RecurrentGeteway
import ua.lormelor.lormelor.adapters.GenericAdapter

class RegularCardsSheet : BottomSheetDialogFragment() {
    /**
     * Valid only between onCreateView and onDestroyView; it is cleared in onDestroyView so the
     * sheet holds no views after they are destroyed.
     */
    private var binding: FragmentCardsBinding? = null

    private val viewModel: RegularViewModel by viewModels()

    var geteway: RecurrentGeteway? = null
    /**
     * Replaced by showCards with each newly loaded list; updateLoadingState reads it to pick which
     * progress indicator to use.
     */
    var cards: List<PaymentCard>? = null
    /**
     * Not invoked here; it is only passed on to RecurrentPaymentFragment in onCardClick.
     */
    var callback: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCardsBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller must set geteway and cards before the view is created. If either is still
        // null, dismiss() is called and no listeners or observers are attached.
        if (geteway == null || cards == null) {
            dismiss()
            return
        }

        // Setting a Success state with the passed list makes the cards observer below render it at
        // once, with no load request.
        viewModel.cardsLiveData.value = State.success(OneShot(cards!!))
        Logger.log("geteway ${geteway?.title}, cards ${cards?.size}")

        binding!!.addCardButton.setOnClickListener { requestAddCard() }
        binding!!.addCard.setOnClickListener { requestAddCard() }
        // The add-card result uses take(), and nothing happens when take() returns null.
        viewModel.addCardLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is State.Success -> {
                    updateLoadingState(false)
                    val card = it.data.take()
                    if (card != null) {
                        // Only the "redirect" type is handled: its URI opens through an
                        // ACTION_VIEW intent, and any other type just shows a toast.
                        if (card.type == "redirect") {
                            val i = Intent(Intent.ACTION_VIEW)
                            i.data = Uri.parse(card.redirect)
                            startActivity(i)
                            // Marks that the user left for the redirect, so onResume reloads the
                            // list on return.
                            redirectPending = true
                        } else {
                            Toast.makeText(requireContext(), "incorrect TYPE", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                is State.Loading -> {
                    updateLoadingState(it.loading)
                }
                is State.Error -> {
                    updateLoadingState(false)
                    showMessageDialog(it.message, it.code, "Add regular card", "cards/${this.geteway?.id}")
                }
            }
        }
        // Each Success, whether from the seeded list or a later loadCards call, rebuilds the list
        // through showCards.
        viewModel.cardsLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is State.Success -> {
                    updateLoadingState(false)
                    showCards(it.data.peek())
                }
                is State.Loading -> {
                    updateLoadingState(it.loading)
                }
                is State.Error -> {
                    updateLoadingState(false)
                    showMessageDialog(it.message, it.code, "Regular cards", "cards/${this.geteway?.id}")
                }
            }
        }

        viewModel.unsubscribeLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is State.Success -> {
                    Toast.makeText(requireContext(), R.string.successful, Toast.LENGTH_SHORT).show()
                    // Reloads the cards after a successful unsubscribe so the subscription badges
                    // reflect the change.
                    viewModel.loadCards(geteway!!.id)
                }
                is State.Loading -> {
                    updateLoadingState(it.loading)
                }
                is State.Error -> {
                    updateLoadingState(false)
                    showMessageDialog(it.message, it.code, "Regular cards", "delete regular")
                }
            }
        }
    }

    /**
     * Starts false, so the onResume that follows first creation loads nothing; it is cleared
     * before reloading so each redirect causes one reload.
     */
    private var redirectPending = false
    override fun onResume() {
        super.onResume()
        if (redirectPending) {
            redirectPending = false
            viewModel.loadCards(geteway!!.id)
        }
    }

    private fun requestAddCard() {
        viewModel.addCard(geteway!!.id)
    }

    /**
     * The card's mask is put into the formatted message, and only the positive button calls
     * deleteCard with the gateway id and that card.
     */
    private fun showDeleteDialog(card: PaymentCard) {
        MaterialDialog.Builder(requireContext())
            .content(String.format(getString(R.string.regular_card_delete_message), card.mask))
            .positiveText(R.string.button_yes)
            .negativeText(R.string.button_no)
            .onPositive { dialog, which ->
                viewModel.deleteCard(geteway!!.id, card)
            }
            .show()
    }

    /**
     * Uses one control pair for a non-empty list (addCard and progress) and another for an empty
     * list (addCardButton and progressBottom). For example, loading with 0 cards hides
     * addCardButton and shows progressBottom. It relies on cards being non-null, which the guard
     * in onViewCreated ensures.
     */
    private fun updateLoadingState(it: Boolean) {
        if (it && cards!!.isNotEmpty()) {
            binding!!.addCard.hide()
            binding!!.progress.show()
        } else if (it && cards!!.isEmpty()) {
            binding!!.addCardButton.hide()
            binding!!.progressBottom.show()
        } else if (cards!!.isNotEmpty()) {
            binding!!.addCard.show()
            binding!!.progress.hide()
        } else {
            binding!!.addCardButton.show()
            binding!!.progressBottom.hide()
        }
    }

    private fun onCardClick(card: PaymentCard) {
        // A card with an active subscription only offers to disable it; unsubscribe() takes no
        // card or gateway argument.
        if (card.subscription) {
            MaterialDialog.Builder(requireContext())
                .content(R.string.regular_disable_message)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .onPositive { _, _ ->
                    viewModel.unsubscribe()
                }.show()
        } else {
            // Other cards go to RecurrentPaymentFragment with the same gateway and callback, and
            // this sheet is dismissed.
            val f = RecurrentPaymentFragment()
            f.setGeteway(geteway)
            f.setCard(card)
            f.callback = callback
            f.show(requireActivity().supportFragmentManager, null)
            this@RegularCardsSheet.dismiss()
        }
    }

    /**
     * Stores the list and switches between the empty-state container and the title with the add
     * button. A new adapter is built on every call.
     */
    private fun showCards(value: List<PaymentCard>) {
        cards = value
        if (value.isEmpty()) {
            binding!!.addCardContainer.show()
            binding!!.addCard.hide()
            binding!!.title.hide()
        } else {
            binding!!.addCardContainer.hide()
            binding!!.addCard.show()
            binding!!.title.show()
        }
        val adapter = GenericAdapter(
            items = cards!!,
            layoutRes = R.layout.item_card
        ) { card: PaymentCard, view: View, position: Int ->
            view.setOnClickListener {
                onCardClick(card)
            }

            view.findViewById<ImageView>(R.id.delete_icon).setOnClickListener {
                showDeleteDialog(card)
            }

            view.findViewById<TextView>(R.id.active_subscription)
                .setVisibility(if (card.subscription) View.VISIBLE else View.GONE)

            // A mask starting with '4' gets the Visa image and any other mask gets the MasterCard
            // image. The mask must not be empty, since first() throws on an empty string.
            val isVisa = card.mask.first().toString() == "4"
            view.findViewById<ImageView>(R.id.card_icon).setImageResource(if (isVisa) R.drawable.image_visa else R.drawable.image_master_card)

            // Split the masked number into groups of four characters
            var num = ""
            // A space is added before indices 4, 8 and 12, so a 16-character mask such as
            // "1234567890123456" becomes "1234 5678 9012 3456".
            card.mask.forEachIndexed { index, c ->
                if (index > 0 && index % 4 == 0) {
                    num += " "
                }
                num += c
            }
            view.findViewById<TextView>(R.id.card_num).text = num

            view.findViewById<TextView>(R.id.card_valid).apply {
                text = if (card.isExpired) context.getString(R.string.regular_card_expired) else context.getString(
                    R.string.regular_card_active
                )
                // Only expired cards get red text.
                if (card.isExpired) {
                    setTextColor(Color.RED)
                }
            }
        }

        binding!!.cardList.adapter = adapter
    }
}
