/*
 * Shows a support-request dialog that collects a contact email and a message and sends them
 * through SupportViewModel.submit. The dialog's title comes from the text and count given to
 * setMessageData. setMessageData must be called before the view is created, because onViewCreated
 * reads those fields to build the title and to decide whether the error title is visible. The view
 * model's feedbackResult decides the outcome: an error opens a second dialog on top, and success
 * shows a toast and dismisses. On short screens the layout shrinks the message box and hides the
 * title, and this is checked again after each configuration change.
 */
package app.notification.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.media.dpToPx
import app.media.hide
import app.media.invisible
import app.media.playErrorShake
import app.media.pxToDp
import app.media.show
import app.ui.binding.DialogErrorBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import logging.Logger
import regular.SupportViewModel
import vod.provider.UserSession

class ContactSupportDialog : DialogFragment() {

    private var _binding: DialogErrorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel: SupportViewModel by viewModels()

    private var message: String = ""
    private var extraData: ArrayList<Any> = arrayListOf()
    private var extraCount: Int = 0
    private var route: String = ""
    private var addSource: String = ""
    fun setMessageData(message: String, extraCount: Int, route: String, addSource: String) {
        // Only the first 100 characters are kept, and this shortened text is both shown in the
        // title and sent with the request.
        this.message = message.take(100)
        this.extraCount = extraCount
        this.route = route
        this.addSource = addSource

    }

    override fun getTheme(): Int {
        return R.style.MyDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = DialogErrorBinding.inflate(inflater)
        return _binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With message "Payment failed" and extraCount 3, the title reads "Payment failed (3)"; a
        // count of zero or less adds nothing.
        binding.title.text = "${this.message}${if (extraCount > 0) " (${extraCount})" else ""}"
        // An apiError or a failed request keeps this dialog open behind an error dialog so the
        // user can retry. Only a delivered request confirms with a toast and closes the dialog.
        viewModel.feedbackResult.observe(viewLifecycleOwner) { event ->
            event.take()?.let { response ->
                (response.apiError ?: response.e)?.let {
                    // When only a thrown exception is present, the content falls back to a generic
                    // string, because only apiError supplies a message here.
                    MaterialDialog.Builder(requireContext())
                        .title(R.string.error)
                        .content(response.apiError?.message ?: getString(R.string.error_try_later_text))
                        .positiveText(R.string.button_ok)
                        .show()
                } ?: run {
                    Toast.makeText(requireContext(), R.string.successful, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
        }


        // Hide the error title for support requests or when route data is missing
        val isSupport = this.addSource == "Support"
        if (isSupport || this.addSource.isEmpty() || this.route.isEmpty()) {
            binding.errorTitle.invisible()
        }

        // Setup listeners
        binding.emailInput.setOnEditorActionListener { _, _, _ ->
            binding.messageInput.requestFocus()
            true
        }

        binding.messageInput.setOnEditorActionListener { _, _, _ ->
            sendFeedback()
            true
        }

        binding.okButton.setOnClickListener {
            sendFeedback()
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }

        // Set email from session
        UserSession.getUser()?.email?.let {
            // An empty stored email is skipped, so the field is left as it was.
            if (it.isNotEmpty()) {
                binding.emailInput.setText(it)
            }
        }

        scheduleLayoutUpdate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scheduleLayoutUpdate()
    }

    private fun scheduleLayoutUpdate() {
        Logger.log("updateLayout")
        // The height is read inside root.post so that it is measured after layout has run; read
        // earlier, it could still be zero.
        _binding?.apply {
            root.post {
                val height = root.height.pxToDp()
                Logger.log("height $height")
                when {
                    // Example: a root 360 dp tall gets a 100 dp message box and a hidden title,
                    // while 400 dp or more gets 150 dp and a visible title.
                    height < 400 -> {
                        messageInputCard.updateLayoutParams {
                            this.height = dpToPx(100)
                        }
                        title.hide()
                    }

                    else -> {
                        messageInputCard.updateLayoutParams {
                            this.height = dpToPx(150)
                        }
                        title.show()
                    }
                }
            }
        }
    }

    private fun sendFeedback() {
        // The checks run in order (empty contact, email format, message length), and the first
        // failure shakes its card, shows a toast and returns before submit is called.
        val contact = binding.emailInput.text.toString()
        if (contact.isEmpty()) {
            playErrorShake(targetView = binding.emailInputCard)
            Toast.makeText(
                requireContext(),
                R.string.enter_your_contact_empty,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val validEmailAddress = Patterns.EMAIL_ADDRESS.matcher(contact).matches()

        if (!validEmailAddress) {
            playErrorShake(targetView = binding.emailInputCard)
            Toast.makeText(
                requireContext(),
                R.string.contact_validation_error,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val feedback = binding.messageInput.text.toString()

        // A 9-character message is rejected and 10 or more passes; spaces count too, since the
        // text is not trimmed.
        if (feedback.length < 10) {
            Toast.makeText(
                requireContext(),
                R.string.error_detail_message_min_10,
                Toast.LENGTH_SHORT
            ).show()
            playErrorShake(targetView = binding.messageInputCard)
            return
        }

        // The shortened message, count, route and source from setMessageData are sent together
        // with the user's text and contact.
        viewModel.submit(feedback, this.message, this.extraCount, this.route, this.addSource, contact)
    }
}
