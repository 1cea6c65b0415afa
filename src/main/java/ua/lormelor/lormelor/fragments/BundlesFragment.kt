/*
 * Shows the user's payment bundles as swipeable pages and carries out the action attached to each
 * bundle. A page click goes through `handleClick`, which confirms the action by its type. It then
 * either calls the shared `BundleViewModel` directly or loads payment gateways so the user can
 * pick one in `GatewaysBottomSheet`. Five LiveData observers turn the view model's `State` values
 * into the loading indicator, the pager, the gateway sheet, success or error dialogs, or an opened
 * invoice URL. `selectedBundle` and `selectedGateway` carry the user's choice from the click to
 * the gateway callback and the analytics event. `pendingCompensation` makes `onResume` reload
 * bundles after the user returns from an external invoice page.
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
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.utg.prostotv.mobile.R
import app.ui.binding.FragmentBundlesBinding
import vod.provider.ChannelManager
import vod.provider.IspManager
import vod.provider.UserSession
import vod.provider.VodProvider
import app.network.State
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.PaymentGeteway
import ua.lormelor.common.models.bundles.PaymentBundle
import ua.lormelor.common.models.bundles.PaymentBundleResponse
import ua.lormelor.lormelor.GridLayoutManager
import ua.lormelor.lormelor.adapters.ChannelsInCategoryAdapter
import bundles.viewmodel.BundleViewModel

// Варіанти сценаріїв:
// 1. bundle.action = null. Просто показуємо описову частину. Кнопка без дії.
// 2. bundle.action.type = compensate. Відкриваємо invoice url після виконання.
// 3. bundle.action.type = payments. Виконуємо прямий платіж. Обов'язково використовуємо payment_geteways.
// 4. bundle.action.type = unsubscribe. Показуємо компонент і відмовляємо від підписки.

class BundlesFragment : androidx.fragment.app.Fragment() {

    /**
     * Scoped to the activity, so the view model and its LiveData outlive this fragment's view and
     * are shared with anything else in the same activity.
     */
    private val viewModel: BundleViewModel by activityViewModels()

    /**
     * Assigned in `onCreateView`; `getBinding()` assumes that has already happened.
     */
    private var binding: FragmentBundlesBinding? = null

    /**
     * Set only when an action needs a gateway first ("compensate" or "payments"), and read later
     * in the gateway sheet callback and in analytics.
     */
    private var selectedBundle: PaymentBundle? = null

    /**
     * Recorded when a gateway is picked, so it can be reported in the subscription analytics
     * event.
     */
    private var selectedGateway: PaymentGeteway? = null
    /**
     * Becomes true once an invoice or compensation URL has been opened outside the app, so the
     * next `onResume` reloads the bundles.
     */
    private var pendingCompensation = false

    /**
     * Plan id from the launching intent, used to pick the starting pager page; -1 means none was
     * given.
     */
    private var planId = -1

    private fun getBinding() = binding!!

    /**
     * Покажити діалог підтвердження дії або виконайте її
     *  @param message Повідомлення у діалозі
     */
    private fun runOrConfirm(message: String?, onDo: () -> Unit) {
        // A null or empty message skips the extra dialog and runs the action at once; otherwise it
        // runs only on the positive button.
        if (message.isNullOrEmpty()) {
            onDo()
        } else {
            MaterialDialog.Builder(requireContext())
                .content(message)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ -> onDo() }
                .show()
        }
    }

    private fun openInvoice(response: PaymentBundleResponse) {
        // The invoice id is turned into a full URL by `ApiClient.buildUrl` and handed to whatever
        // app handles ACTION_VIEW, usually a browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.buildUrl(response.invoiceId)))
        startActivity(intent)
    }

    /**
     * First confirmation step for every typed action, using the action's own title and
     * description; cancelling does nothing.
     */
    private fun showConfirmDialog(title: String, message: String, onOk: () -> Unit) {
        MaterialDialog.Builder(requireContext())
            .title(title)
            .content(message)
            .positiveText(R.string.button_ok)
            .negativeText(R.string.cancel_button)
            .onPositive { _, _ -> onOk() }
            .show()
    }

    private fun showErrorDialog(message: String) {
        // A server error with an empty message falls back to a generic text.
        val m = message.ifEmpty { getString(R.string.something_went_wrong) }
        MaterialDialog.Builder(requireContext())
            .title(R.string.error)
            .content(m)
            .dismissListener {
                // Any way of closing the error dialog finishes the whole activity, so every error
                // ends this screen.
                requireActivity().finish()
            }
            .positiveText(R.string.button_ok)
            .show()
    }

    private fun showSuccessDialog(message: String, onDissmiss: () -> Unit) {
        MaterialDialog.Builder(requireContext())
            .title(getString(R.string.successful))
            .content(message)
            .dismissListener {
                // The caller's cleanup runs on dismissal, whether the user taps OK or closes the
                // dialog another way.
                onDissmiss()
            }
            .positiveText(R.string.button_ok)
            .show()
    }

    /**
     * Called on every successful bundle load, including refreshes, and rebuilds the adapter each
     * time.
     */
    private fun setupBundlePager(list: List<PaymentBundle>) {
        val pager = getBinding().bundlesPager
        // Вимикаємо обрізку краю і встановлюємо бічні відступи сторінок.
        pager.clipToPadding = false
        // Side padding with `clipToPadding` off lets neighbouring pages show at the edges of the
        // current one.
        val padding = pager.resources.getDimensionPixelSize(R.dimen.plans_page_padding)
        pager.setPadding(padding, 0, padding, 0)
        pager.pageMargin = 0

        // All pages share this click handler; pages without an action never call it, because
        // `BundleItemFragment` attaches a different listener.
        val handleClick: (PaymentBundle) -> Unit = { paymentBundle: PaymentBundle ->
            val action = paymentBundle.action
            if (action != null) {
                // "subscribe" and "unsubscribe" call the view model straight away, while
                // "compensate" and "payments" first need a gateway; any other type only shows the
                // action message as a toast.
                when (action.type) {
                    "compensate" -> {
                        showConfirmDialog(action.title, action.description) {
                            selectedBundle = paymentBundle
                            // The gateway result arrives in the `geteways` observer, which opens
                            // `showGatewaySheet`.
                            viewModel.loadGeteways()
                        }
                    }
                    "subscribe" -> {
                        showConfirmDialog(action.title, action.description) {
                            runOrConfirm(action.message) {
                                // A subscription is paid without a gateway, so null is passed.
                                viewModel.doPayment(paymentBundle, null)
                            }
                        }
                    }
                    "unsubscribe" -> {
                        showConfirmDialog(action.title, action.description) {
                            runOrConfirm(action.message) {
                                viewModel.cancelBundle(paymentBundle)
                            }
                        }
                    }
                    "payments" -> {
                        showConfirmDialog(action.title, action.description) {
                            selectedBundle = paymentBundle
                            viewModel.loadGeteways()
                        }
                    }
                    else -> Toast.makeText(requireContext(), action.message, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        // Uses `childFragmentManager` so the page fragments belong to this fragment and not to the
        // activity.
        pager.adapter = BundlesPagerAdapter(childFragmentManager, list, handleClick)

        // `true` lets the dots indicator track changes to the adapter.
        getBinding().pagerDots.setupWithViewPager(getBinding().bundlesPager, true)

        // Gives -1 when no bundle has the requested id (for example when `planId` stays at its
        // default -1); ViewPager clamps a negative item to the first page.
        val pos = list.indexOfFirst { it.id == planId }
        getBinding().bundlesPager.currentItem = pos
    }

    private fun showGatewaySheet(list: List<PaymentGeteway>) {
        // The callback runs after the sheet has dismissed itself and relies on `selectedBundle`
        // set by the click handler.
        val bottom = GatewaysBottomSheet.newInstance(list) { paymentGeteway ->
            selectedGateway = paymentGeteway
            // run action
            val bundle = selectedBundle!!

            // Second confirmation step: the action's `message` is shown before the payment, as in
            // the subscribe path.
            runOrConfirm(bundle.action?.message) {

                // Only "payments" and "compensate" reach this point; for any other type nothing
                // happens.
                when (selectedBundle!!.action?.type) {
                    "payments" -> {
                        viewModel.doPayment(selectedBundle!!, paymentGeteway)
                    }
                    "compensate" -> {
                        // Compensation is sent with the gateway alone, without the bundle.
                        viewModel.doCompensate(paymentGeteway)
                    }
                }
            }
        }

        // No tag is given, so each call adds a new sheet.
        bottom.show(childFragmentManager, null)
    }

    /**
     * The event name and the Bundle are reused for both Firebase and the app's own `Analytics`
     * logger.
     */
    private fun sendSubscriptionAnalytics() {
        val analytics =
            FirebaseAnalytics.getInstance(requireContext())
        val event: String = "fb_mob_subscription"
        val screenBundle = Bundle()
        // Missing selections are logged as empty strings. For a "subscribe" action the gateway
        // stays as it was, which may be empty or left from an earlier payment.
        screenBundle.putString("subscription", selectedBundle?.title ?: "")
        screenBundle.putString("geteway", selectedGateway?.title ?: "")
        analytics.logEvent(event, screenBundle)
        Analytics.getInstance(requireContext()).logEvent(event, screenBundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBundlesBinding.inflate(inflater)

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()

        // The flag is never reset here, so every later resume also reloads the bundles.
        if (pendingCompensation) {
            viewModel.refreshBundles(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().intent.getStringExtra("title")
        // Read before the observers are attached, so `setupBundlePager` already sees the requested
        // plan.
        planId = requireActivity().intent.getIntExtra("plan_id", -1)

        // Loading states drive the shared loading indicator, success builds the pager and errors
        // close the screen through `showErrorDialog`.
        viewModel.bundles.observe(viewLifecycleOwner){ f ->
            when (f) {
                is State.Success -> {
                    getBinding().loading.isLoading = false
                    setupBundlePager(f.data.data)
                }
                is State.Loading -> {
                    getBinding().loading.isLoading = f.loading
                }
                is State.Error -> {
                    getBinding().loading.isLoading = false
                    showErrorDialog(f.message)
                }
            }

        }

        // A successful gateway load always opens a new gateway sheet.
        viewModel.geteways.observe(viewLifecycleOwner){ f ->
            when (f) {
                is State.Success -> {
                    getBinding().loading.isLoading = false
                    showGatewaySheet(f.data)
                }
                is State.Loading -> {
                    getBinding().loading.isLoading = f.loading
                }
                is State.Error -> {
                    getBinding().loading.isLoading = false
                    showErrorDialog(f.message)
                }
            }

        }

        viewModel.bundleResponse.observe(viewLifecycleOwner) { f ->
            when (f) {
                is State.Success -> {
                    // Logged for every successful payment response, before checking whether it
                    // completed.
                    sendSubscriptionAnalytics()
                    getBinding().loading.isLoading = false
                    // A completed payment ends the flow: after the dialog closes, the session data
                    // is reset and the activity finishes. Otherwise the user still has to pay the
                    // invoice outside the app.
                    if (f.data.isCompleted) {
                        showSuccessDialog(f.data.message) {
                            resetPaymentState()
                            requireActivity().finish()
                        }
                    } else {
                        pendingCompensation = true
                        openInvoice(f.data)
                    }
                }
                is State.Loading -> {
                    getBinding().loading.isLoading = f.loading
                }
                is State.Error -> {
                    getBinding().loading.isLoading = false
                    showErrorDialog(f.message)
                }
            }
        }

        viewModel.bundleCancel.observe(viewLifecycleOwner) { f ->
            when (f) {
                is State.Success -> {
                    // After a cancellation the bundle list is reloaded in place, and the new pager
                    // shows the changed status; the screen stays open.
                    viewModel.refreshBundles(false)
                    Toast.makeText(requireContext(), R.string.successful, Toast.LENGTH_SHORT)
                        .show()
                }
                is State.Loading -> {
                    getBinding().loading.isLoading = f.loading
                }
                is State.Error -> {
                    getBinding().loading.isLoading = false
                    showErrorDialog(f.message)
                }
            }
        }

        viewModel.compensate.observe(viewLifecycleOwner) { f ->
            when (f) {
                is State.Success -> {
                    // `f.data.data` is the value passed to `ApiClient.buildUrl` to get the
                    // compensation page URL.
                    pendingCompensation = true
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.buildUrl(f.data.data)))
                    startActivity(intent)
                }
                is State.Loading -> {
                    getBinding().loading.isLoading = f.loading
                }
                is State.Error -> {
                    getBinding().loading.isLoading = false
                    showErrorDialog(f.message)
                }
            }
        }
    }

    /**
     * Lists gateways through `BalanceFragment.PaymentGatewayAdapter`; both the list and the
     * callback are set only by `newInstance`.
     */
    class GatewaysBottomSheet : BottomSheetDialogFragment() {
        companion object {
            /**
             * Stores the list and the callback in plain fields, not in arguments, so a sheet the
             * system recreates has an empty list and no callback.
             */
            fun newInstance(paymentGeteways: List<PaymentGeteway>, onGetewayClicked: (PaymentGeteway) -> Unit): GatewaysBottomSheet {
                val bottomSheet = GatewaysBottomSheet()
                bottomSheet.gateways = paymentGeteways
                bottomSheet.onGatewayClicked = onGetewayClicked
                return bottomSheet
            }
        }

        private var gateways = emptyList<PaymentGeteway>()

        private var onGatewayClicked: ((PaymentGeteway) -> Unit)? = null

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val root = inflater.inflate(R.layout.bottom_sheet_geteways, container, false)

            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val list = view.findViewById<RecyclerView>(R.id.payment_geteways)
            // The sheet dismisses itself before calling back, so the confirmation dialog opened by
            // the callback does not sit under the sheet.
            list.adapter = BalanceFragment.PaymentGatewayAdapter(gateways) { paumentGeteway ->
                dismiss()
                onGatewayClicked?.invoke(paumentGeteway)
            }
        }
    }

    /**
     * newInstance keeps the bundle in the arguments, so a page the system restores still has it.
     */
    class BundleItemFragment : Fragment(R.layout.item_bundle) {
        companion object {
            fun newInstance(paymentBundle: PaymentBundle, onBundleClicked: (PaymentBundle) -> Unit): BundleItemFragment {
                val instance = BundleItemFragment()
                // The bundle goes through Gson to JSON because it is put into the arguments as a
                // string.
                instance.arguments = bundleOf("bundle" to Gson().toJson(paymentBundle))
                instance.onBundleClicked = onBundleClicked

                return instance
            }
        }

        /**
         * Decoded from the arguments the first time it is read; `requireArguments` throws if the
         * fragment was made without `newInstance`.
         */
        private val bundle by lazy { Gson().fromJson(requireArguments().getString("bundle"), PaymentBundle::class.java) }
        private var onBundleClicked: ((PaymentBundle) -> Unit)? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val titleView = view.findViewById<TextView>(R.id.bundle_title)
            titleView.text = bundle.title

            val contentView = view.findViewById<TextView>(R.id.bundle_content_description)
            contentView.text = bundle.content.description

            val statusView = view.findViewById<TextView>(R.id.bundle_status_description)
            statusView.text = bundle.status.description

            val statusButton = view.findViewById<TextView>(R.id.btn_status_title)
            val bundleAction = bundle.action

            if (bundleAction != null) {
                statusButton.text = bundle.status.title

                // A disabled action is shown faded and gets no click listener, so tapping it does
                // nothing.
                statusButton.alpha = if (bundleAction.enabled) 1f else 0.5f

                if (bundleAction.enabled) {
                    statusButton.setOnClickListener(::handleBundleClick)
                }

            } else {
                statusButton.text = bundle.status.title
                statusButton.alpha = 0.5f
                // Просто при кліці відкриваємо Toast з описом статусу.
                statusButton.setOnClickListener(::handleStatusClick)
            }

            val channels = bundle.content.channels
            // All channel categories are passed with this bundle's channels so the adapter can
            // show the channels the same way as the category screens.
            val allCats = ChannelManager.getAllChannelsCategory(requireContext())

            val channelsList = view.findViewById<RecyclerView>(R.id.channels_list)
            // Не реагуємо на кліки на канали
            channelsList.adapter = ChannelsInCategoryAdapter(channels, allCats) { channel: Channel, _: Long -> }
            // Channels are shown in a four-column grid.
            channelsList.layoutManager = GridLayoutManager(requireContext(), 4)
        }

        private fun handleBundleClick(view: View) {
            onBundleClicked?.invoke(bundle)
        }

        private fun handleStatusClick(view: View) {
            Toast.makeText(requireContext(), bundle.status.description, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * `FragmentStatePagerAdapter` keeps the state of off-screen pages but destroys their
     * fragments; `getItem` creates a new fragment whenever a page is needed again.
     */
    private class BundlesPagerAdapter(fragmentManager: FragmentManager, private val bundles: List<PaymentBundle>, private val onBundleClicked: (PaymentBundle) -> Unit) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return bundles.size
        }

        override fun getItem(i: Int): Fragment {
            return BundleItemFragment.newInstance(bundles[i], onBundleClicked)
        }
    }

    /**
     * Called after a completed payment so the app reloads the ISP, channel and VOD data that the
     * new bundle may change.
     */
    fun resetPaymentState() {
        IspManager.clearIsp()
        ChannelManager.clear()
        val ctx = requireContext()
        VodProvider.clearAndUpdate(ctx)

        // With a logged-in user the token is refreshed; without one the ISP detection starts
        // again.
        if (UserSession.getUser() != null) {
            UserSession.refreshToken(requireContext())
        } else {
            IspManager.start(requireContext())
        }
    }
}
