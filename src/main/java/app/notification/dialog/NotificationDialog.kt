/*
 * Shows a series of notifications in a full-screen dialog through a ViewPager2 that has one page
 * per notification plus one trailing page that closes the dialog. Each page fragment binds a
 * notification already stored in ProstoProvider, or else loads it and may run a countdown. Pages
 * report back through NotificationInteraction: the loading flag locks the pager and buttons,
 * progress drives the dialog's progress bar, and an action click dismisses and forwards the link
 * as a deep link. Page selection updates the arrows and dots, and dismisses the dialog when the
 * trailing page is reached.
 */
package app.notification.dialog

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.core.animation.doOnEnd
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.Dispatchers
import app.media.hide
import app.media.hide as hideProgress
import app.media.isVisible
import app.media.loadImage
import app.media.requireMainActivity
import app.media.show
import app.media.show as showProgress
import app.network.State
import app.ui.binding.DialogNotificationBinding
import app.ui.binding.NotificationBinding
import logging.Logger
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ua.lormelor.common.models.prosto.ProstoNotification
import ua.lormelor.common.models.prosto.ProstoNotificationAction
import vod.provider.ProstoProvider

class NotificationDialog : DialogFragment() {
    companion object {
        /**
         * The count lives in the arguments so it survives recreation; notificationCount reads it
         * back from there on every access.
         */
        fun newInstance(count: Int) = NotificationDialog().apply { arguments = bundleOf("count" to count) }
    }

    /**
     * Used only to post the delayed dismiss from the trailing page; onDismiss drops every pending
     * callback so that dismiss does not run after the dialog is already closing.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var _binding: DialogNotificationBinding? = null
    private val notificationCount get() = requireArguments().getInt("count")
    private var pageChangeListener : ViewPager2.OnPageChangeCallback? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back is routed through tryDismiss, so it is ignored while a page is locked or before the
        // close button is shown.
        return object : AppCompatDialog(requireContext(), R.style.MyDialogTheme) {
            override fun onBackPressed() {
                tryDismiss()
            }
        }
    }

    override fun getTheme() = R.style.MyDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogNotificationBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        // Unregistering and then nulling the listener lets setupPager register a fresh one when
        // the view is created again.
        if (pageChangeListener != null) {
            binding.pager.unregisterOnPageChangeCallback(pageChangeListener!!)
        }
        pageChangeListener = null
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.previous.setOnClickListener { showPrevious() }
        binding.next.setOnClickListener { showNext() }
        binding.close.setOnClickListener { tryDismiss() }
        setupPager()
        setupDots()
    }

    override fun onDismiss(dialog: DialogInterface) {
        handler.removeCallbacksAndMessages(null)
        // Clears the provider's notifications, so a later dialog loads them again instead of
        // reusing them. A dialog recreated for a configuration change keeps them, since the
        // server hands out each one once.
        if (activity?.isChangingConfigurations != true) ProstoProvider.clearNotifications()
        super.onDismiss(dialog)
    }

    /**
     * Starts locked, so navigation and closing stay blocked until a page reports that loading has
     * finished.
     */
    private var locked = true
    private fun applyLockState(value: Boolean) {
        locked = value

        binding.pager.isUserInputEnabled = !locked
        // Half alpha only marks the buttons as inactive; they can still be clicked, and their
        // handlers return early while locked.
        val alpha = if (value) 0.5f else 1.0f
        binding.previous.alpha = alpha
        binding.next.alpha = alpha
        binding.close.alpha = alpha
    }

    private fun tryDismiss() {
        if (locked) return
        // Close is visible only from the last notification page onward (see updateArrows), so
        // earlier pages cannot be dismissed this way.
        if (!binding.close.isVisible()) return
        dismiss()
    }

    private fun showNext() {
        Logger.debug("nextNotification locked $locked")
        if (locked) return
        var next = binding.pager.currentItem + 1
        // The adapter has count + 1 items, so with 3 notifications next can reach index 3, the
        // trailing close page.
        if (next > binding.pager.adapter!!.itemCount - 1) return
        binding.pager.setCurrentItem(next, true)
    }

    private fun showPrevious() {
        Logger.debug("prevNotification locked $locked")
        if (locked) return
        var previous = binding.pager.currentItem - 1
        if (previous < 0) return
        binding.pager.setCurrentItem(previous, true)
    }

    private fun setupDots() {
        // A single notification hides the dots, but the count is still set on the view.
        if (notificationCount <= 1) binding.dots.hide()
        binding.dots.setDotsCount(notificationCount)
    }

    private var interaction: NotificationInteraction? = null

    private fun setupPager() {
        // Stored in interaction so that restored page fragments can find it through their parent
        // fragment.
        val callback = object : NotificationInteraction {
            override fun onActionClick(action: ProstoNotificationAction) {
                dismiss()
                val activity = requireMainActivity()
                val intent = Intent().apply { data = Uri.parse(action.link) }
                activity.handleDeepLink(intent)
            }

            override fun onLoadingChanged(loading: Boolean) {
                applyLockState(loading)
            }

            override fun onProgress(progress: Int) {
                binding.progress.progress = progress
            }
        }
        interaction = callback
        // Passing this dialog to FragmentStateAdapter makes the pages child fragments, which is
        // what the parentFragment lookup in NotificationFragment relies on.
        binding.pager.adapter = NotificationPagerAdapter(this, notificationCount, callback)
        if (pageChangeListener == null) {
            pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    Logger.debug("onPageSelected $position")
                    // Reset on every page change; the newly shown page sets progress again from
                    // its onResume.
                    binding.progress.progress = 0
                    updateArrows()
                    binding.dots.setSelectedDot(position)
                    // Only the trailing page has position equal to notificationCount; the dismiss
                    // waits 300 ms.
                    if (position >= notificationCount) {
                        handler.postDelayed({ dismiss() }, 300)
                    }
                }
            }
            binding.pager.registerOnPageChangeCallback(pageChangeListener!!)
        }
    }

    private fun updateArrows() {
        val page = binding.pager.currentItem
        val firstPage = page == 0
        // itemCount - 2 is the last notification page: with 3 notifications there are 4 items, so
        // pages 2 and 3 hide next and show close instead.
        val lastPage = page >= binding.pager.adapter!!.itemCount - 2
        binding.previous.visibility = if (firstPage) View.GONE else View.VISIBLE
        binding.next.visibility = if (lastPage) View.GONE else View.VISIBLE
        binding.close.visibility = if (lastPage) View.VISIBLE else View.GONE
    }

    interface NotificationInteraction {
        fun onActionClick(action: ProstoNotificationAction)
        fun onLoadingChanged(loading: Boolean)
        fun onProgress(progress: Int)
    }

    private class NotificationPagerAdapter(
        fragment: Fragment,
        private val count: Int,
        private val interaction: NotificationInteraction
    ) : FragmentStateAdapter(fragment) {

        // One extra page after the notifications closes the dialog
        override fun getItemCount(): Int {
            return count + 1
        }

        override fun createFragment(position: Int): Fragment {
            // A page created here gets the callback directly; a page restored by the system has
            // only its arguments.
            return NotificationFragment.newInstance(count, position, interaction)
        }
    }

    class NotificationFragment : Fragment() {
        companion object {
            fun newInstance(total: Int, index: Int, interaction: NotificationInteraction) =
                NotificationFragment().apply {
                    arguments = bundleOf("total" to total, "index" to index)
                    this.interaction = interaction
                }
        }

        private var _binding: NotificationBinding? = null
        private val total get() = requireArguments().getInt("total")
        private val index get() = requireArguments().getInt("index")
        // A page the system restores after recreation gets the callback of the dialog that holds it.
        private var interaction: NotificationInteraction? = null
            get() = field ?: (parentFragment as? NotificationDialog)?.interaction
        /**
         * A never-started animator, so cancel can be called before any countdown has been created.
         */
        private var animator = ValueAnimator()

        private val binding get() = _binding!!

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            _binding = NotificationBinding.inflate(inflater)
            // Only the trailing page has an index that is not below the total.
            if (index >= total) {
                binding.closeUi.show()
            }
            return binding.root
        }

        override fun onDestroyView() {
            animator.cancel()
            super.onDestroyView()
            _binding = null
        }

        override fun onPause() {
            // ViewPager2 keeps pages that are not current below the resumed state, so leaving a
            // page stops its countdown. Cancelling also runs doOnEnd, which unlocks the dialog.
            animator.cancel()
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            if (index >= total) {
                binding.closeUi.show()
                interaction?.onProgress(0)
                interaction?.onLoadingChanged(false)
                return
            }
            binding.closeUi.hide()
            // A stored notification is shown without a countdown and unlocks the dialog at once.
            val savedNotif = ProstoProvider.getNotification(index)
            if (savedNotif != null) {
                Logger.debug("savedNotif is NOT null")
                bindNotification(savedNotif)
                binding.progressBar.hideProgress()
                interaction?.onProgress(0)
                interaction?.onLoadingChanged(false)
            } else {
                Logger.debug("savedNotif is NULL")
                loadNotification()
            }
        }

        private fun loadNotification() {
            interaction?.onProgress(0)
            lifecycleScope.launch {
                // Collected on the main thread because every branch touches views.
                withContext(Dispatchers.Main) {
                    ProstoProvider.loadNotification(index).collect() {
                        if (it is State.Success) {
                            bindNotification(it.data)
                            binding.progressBar.hideProgress()
                            // The notification's timeout, in seconds, decides how long the dialog
                            // stays locked.
                            startCountdown(it.data.timeout)
                        } else if (it is State.Loading) {
                            // Loading true locks the dialog's navigation until a later state
                            // unlocks it.
                            interaction?.onLoadingChanged(it.loading)
                            if (it.loading) binding.progressBar.showProgress()
                            else binding.progressBar.hideProgress()
                        } else if (it is State.Error) {
                            // On error the page is unlocked and left without bound content.
                            interaction?.onProgress(0)
                            interaction?.onLoadingChanged(false)
                        }
                    }
                }
            }
        }

        private fun bindNotification(notification: ProstoNotification) {
            Logger.debug("updateUI $notification")
            binding.image.loadImage(notification.image ?: "")
            // Literal backslash-n sequences in the text become HTML breaks, so "A\nB" renders as
            // two lines.
            val primaryText = notification.header.replace("\\n", "<br>")
            binding.primaryText.text = Html.fromHtml(primaryText)
            val secondaryText = notification.body.replace("\\n", "<br>")
            binding.secondaryText.text = Html.fromHtml(secondaryText)
            val action = notification.action
            // The action button appears only when the action has a non-empty link; a title without
            // a link stays hidden.
            if (action?.link.isNullOrEmpty().not()) {
                binding.action.show()
                binding.action.text = notification.action?.title
                binding.action.setOnClickListener { interaction?.onActionClick(notification.action!!) }
            } else {
                binding.action.hide()
            }
        }

        private fun startCountdown(seconds: Int) {
            animator.cancel()
            // A zero timeout skips the countdown and unlocks straight away.
            if (seconds == 0) {
                interaction?.onProgress(0)
                interaction?.onLoadingChanged(false)
                return
            }
            interaction?.onLoadingChanged(true)
            interaction?.onProgress(100)
            // Progress falls from 100 to 0 over the timeout; with timeout 5 that takes 5000 ms.
            // The dialog stays locked until doOnEnd runs at the end or on cancel.
            animator = ValueAnimator.ofInt(100, 0).apply {
                addUpdateListener { interaction?.onProgress(it.animatedValue as Int) }
                doOnEnd {
                    Logger.debug("doOnEnd")
                    interaction?.onProgress(0)
                    interaction?.onLoadingChanged(false)
                }
                duration = seconds * 1000L
                start()
            }
        }
    }
}
