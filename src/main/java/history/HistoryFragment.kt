/*
 * Shows a screen with up to two video rows, history and watched, each with open, per-item delete,
 * open-all and a clear button behind a confirmation dialog. onViewCreated calls reloadAll and
 * observes the history state, and each Success rebuilds the whole grid through renderHistory.
 * Deletes and clears go to HistoryViewModel and leave a pendingClear lambda, which on the next
 * Success asks MainViewModel to refresh its history or watched data. The binding exists only
 * between onCreateView and onDestroyView, and the insets listener pads the grid and app bar around
 * the system bars.
 */
package history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import app.media.requireMainActivity
import app.media.dpToPx
import app.media.setToolbarBackButton
import app.media.showMessageDialog
import app.network.State
import app.ui.binding.ProfileHistoryFragmentBinding
import bundles.viewmodel.HistoryViewModel
import bundles.viewmodel.MainViewModel
import grid.GridAdapter
import grid.GridRow

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.utg.prostotv.mobile.R

import logging.Logger

import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.Video
import ua.lormelor.common.models.vod.Videos
import ua.lormelor.lormelor.adapters.VideoDeleteAdapter

class HistoryFragment : Fragment() {

    private var _binding: ProfileHistoryFragmentBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * activityViewModels scopes both view models to the host activity, so they are shared with
     * other fragments of that activity and outlive this fragment's view.
     */
    private val watchedViewModel: MainViewModel by activityViewModels()
    private val historyViewModel: HistoryViewModel by activityViewModels()
    /**
     * Passed to every openVideo and openCollection call made from this screen.
     */
    private val module = Module("History")
    // Run after the next successful reload of the history state
    private var pendingClear: (() -> Unit)? = null

    /**
     * Shows at most one error dialog, with the history error taking precedence over the watched
     * one, and still goes on to draw whatever lists are present.
     */
    private fun renderHistory(state: HistoryViewModel.HistoryState) {
        val historyState = state.historyState
        val watchedState = state.watchedState
        if(historyState is State.Error) {
            showMessageDialog(
                historyState.message, historyState.code,
                "History", "vod/history"
            )
        } else
        if(watchedState is State.Error) {
            showMessageDialog(
                watchedState.message, watchedState.code,
                "Histroy", "vod/watched"
            )
        }
        // A null from getTimestamp becomes an empty list, and an empty list hides that section's
        // row and its clear button.
        val historyList: List<Video> = historyState.getTimestamp() ?: listOf()
        val watchedList: List<Video> = watchedState.getTimestamp() ?: listOf()
        for(video in historyList) {
            Logger.log("history video "+video.title)
        }
        for(video in watchedList) {
            Logger.log("watched wideo "+video.title)
        }
        // The adapter is rebuilt from scratch on every Success, in the order history row, history
        // button, watched row, watched button.
        val gridAdapter = ConcatAdapter()
        if (historyList.isNotEmpty()) {

            val historyAdapter = VideoDeleteAdapter(
                historyList,
                { video ->
                    requireMainActivity().openVideo(video, module, Collection("History"))
                },
                { video ->
                    historyViewModel.delHistory(video)
                    // pendingClear is a single slot, so if several deletes happen before the next
                    // Success, only the last assigned refresh runs.
                    pendingClear = { watchedViewModel.updateHistory() }
                }
            )
            val historyGridRow =
                GridRow(getString(R.string.history_of_watching), historyAdapter) {
                    // The open-all collection is built locally from the list already loaded, with
                    // id 0 and the list size used for both counts in Videos.
                    requireMainActivity().openCollection(
                        Collection(
                            0,
                            "history",
                            getString(R.string.history_of_watching),
                            "vod",
                            Videos(historyList.size, historyList, historyList.size),
                            null,
                            0L
                        ),
                        module
                    )
                }
            gridAdapter.addAdapter(GridAdapter(listOf(historyGridRow)))

            // A one-item list, so each section gets exactly one clear button.
            val buttons = listOf(
                ButtonItem(
                    id = 1,
                    text = getString(R.string.clear)
                )
            )
            gridAdapter.addAdapter(
                ButtonAdapter(buttons) {
                    // The clear only runs after the user confirms with the positive button.
                    showClearDialog(R.string.history_of_watching) {
                            historyViewModel.clearHistory()
                            pendingClear = { watchedViewModel.updateHistory() }
                    }
                }
            )
        }
        // Same layout as the history section, but wired to the watched calls and the watched
        // refresh.
        if (watchedList.isNotEmpty()) {

            val watchedAdapter = VideoDeleteAdapter(
                watchedList,
                { video ->
                    requireMainActivity().openVideo(video, module, Collection("Watched"))
                },
                { video ->
                    historyViewModel.delWatched(video)
                    pendingClear = { watchedViewModel.updateWatched() }
                }
            )
            val watchedGridRow =
                GridRow(getString(R.string.continue_watching), watchedAdapter) {
                    requireMainActivity().openCollection(
                        Collection(
                            0,
                            "watched",
                            getString(R.string.continue_watching),
                            "vod",
                            Videos(watchedList.size, watchedList, watchedList.size),
                            null,
                            0L
                        ),
                        module
                    )
                }
            gridAdapter.addAdapter(GridAdapter(listOf(watchedGridRow)))

            val buttons = listOf(
                ButtonItem(
                    id = 2,
                    text = getString(R.string.clear)
                )
            )
            gridAdapter.addAdapter(
                ButtonAdapter(buttons) {
                        showClearDialog(R.string.continue_watching) {
                            historyViewModel.clearWatched()
                            pendingClear = { watchedViewModel.updateWatched() }
                        }
                }
            )
        }
        // Setting a new adapter replaces the previous grid contents entirely.
        binding.grid.adapter = gridAdapter
    }

    private fun setLoading(loading: Boolean) {
        binding.loading.show(loading)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = ProfileHistoryFragmentBinding.inflate(inflater)
        // Wires the toolbar's back button.
        setToolbarBackButton(binding.toolbar)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view tree be freed while the fragment instance lives on in
        // the back stack.
        _binding = null
    }

    private fun showClearDialog(
        messageResId: Int,
        onClear: () -> Unit
    ) {
        // history_clear_message is used as a format string, and the section title is its one
        // argument; cancelling just closes the dialog.
        MaterialDialog.Builder(requireContext())
            .content(
                String.format(
                    getString(R.string.history_clear_message),
                    getString(messageResId)
                )
            )
            .positiveText(R.string.button_yes)
            .negativeText(R.string.cancel_button)
            .onPositive { dialog, which -> onClear() }
            .show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is shown before reloadAll, which runs on every view creation, including a return
        // from the back stack.
        setLoading(true)
        historyViewModel.reloadAll()
        // Observing with viewLifecycleOwner stops delivery at onDestroyView, so renderHistory
        // never runs against a null binding.
        historyViewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.Success -> {
                    setLoading(false)
                    renderHistory(state.data)
                    // Runs after renderHistory, so the refresh of the main view model follows a
                    // history reload that has already been drawn. The lambda is cleared after it
                    // runs, so it runs only once.
                    pendingClear?.invoke()
                    pendingClear = null
                }
                is State.Loading -> setLoading(state.loading)
                is State.Error -> {}
            }
        }

        // The grid's bottom padding equals the system bars' bottom inset, and the app bar's top
        // padding equals their top inset. The grid's top margin is the top inset plus 56.dpToPx();
        // with a 63 px inset and 147 from dpToPx, the margin is 210.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            _binding!!.grid.setPadding(0, 0, 0, insets.bottom)
            val marginTop = insets.top + 56.dpToPx()
            _binding!!.appBar.setPadding(0, insets.top, 0, 0)
            _binding!!.grid.layoutParams =
                (_binding!!.grid.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = marginTop
                }
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    private data class ButtonItem(
        val id: Int,
        val text: String
    )

    /**
     * Builds its views in code, each item being a FrameLayout that holds one MaterialButton, and
     * forwards clicks with the bound item.
     */
    private class ButtonAdapter(
        private val items: List<ButtonItem>,
        private val onItemClick: (ButtonItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val container = FrameLayout(parent.context).apply {
                // The container's 16 dp bottom margin spaces the button from whatever follows it
                // in the concatenated grid.
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 16.dpToPx() }
                addView(MaterialButton(context).apply {
                    // This id is how bind finds the button inside the container.
                    id = R.id.button_close
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply { leftMargin = 20.dpToPx() }
                })
            }
            return ButtonViewHolder(
                itemView = container,
                onClick = onItemClick
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ButtonViewHolder).bind(items[position])
        }

        override fun getItemCount() = items.size

        private class ButtonViewHolder(
            itemView: View,
            private val onClick: (ButtonItem) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: ButtonItem) {
                // The listener is replaced on each bind, so a recycled holder reports the item it
                // currently shows.
                val button = itemView.findViewById<MaterialButton>(R.id.button_close)
                button.text = item.text
                button.setOnClickListener { onClick(item) }
            }
        }
    }
}
