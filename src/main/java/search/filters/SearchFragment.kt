/*
 * Runs a search screen: a submitted query filters the locally known channels by text and asks
 * VodProvider for videos, catch-up archive and people, then shows one grid row per non-empty
 * category. Work runs on the IO dispatcher, and results are posted back to Main to build the rows.
 * The binding exists only between onCreateView and onDestroyView, and searchJob holds the single
 * running search. A new search or destroying the view cancels that job. Loading and empty
 * indicators fade in and out around each search.
 */
package search.filters

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ui.binding.SearchFragmentBinding
import com.utg.prostotv.mobile.R
import grid.GridAdapter
import grid.GridRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.media.fadeIn
import app.media.fadeOut
import app.media.invisible
import app.media.requireMainActivity
import app.media.show
import vod.provider.ChannelManager
import vod.provider.VodProvider
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.lormelor.activities.MainActivity
import ua.lormelor.lormelor.adapters.ChannelAdapter
import ua.lormelor.lormelor.adapters.PeopleAdapter
import ua.lormelor.lormelor.adapters.VideoAdapter
import bundles.viewmodel.MainViewModel

class SearchFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding fails outside that window.
     */
    private var binding: SearchFragmentBinding? = null
    /**
     * The one in-flight search, kept so it can be cancelled by the next query or by onDestroyView.
     */
    private var searchJob: Job? = null

    private fun setLoading(loading: Boolean) {
        val loadingView: View = requireBinding().loading
        if (loading) {
            loadingView.fadeIn()
        } else {
            loadingView.fadeOut()
        }
    }

    /**
     * Shows the loading view and hides the empty view before any work starts, so the previous
     * empty message never shows alongside the spinner.
     */
    private fun performSearch(query: String) {
        Logger.log("search $query")
        setLoading(true)
        hideEmpty()
        val activity: MainActivity = context as MainActivity
        // A search still running is cancelled, so its late answer can't replace this one's.
        searchJob?.cancel()
        // Tied to the view lifecycle, so the coroutine is cancelled with the view and the Main
        // block never touches a released binding.
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Takes the first 30 after filterChannels has sorted by number, so the
                // lowest-numbered matches are kept.
                val channels = filterChannels(query).take(30)

                val dataSearch = VodProvider.getSearchResult(query)
                // A null result or null sub-list becomes an empty list, so a search with nothing
                // returned ends in the empty state instead of failing.
                val videos = dataSearch?.videos?.list ?: emptyList()
                val archive = dataSearch?.catchup?.list ?: emptyList()
                // Catch-up archive items come before regular videos in the single videos row.
                val videoList = archive + videos
                val people = dataSearch?.peoples?.list ?: emptyList()

                withContext(Dispatchers.Main) {
                    buildRows(MainViewModel.SearchState.SearchResult(channels, videoList, people))
                    setLoading(false)
                }
            }
        }
    }

    private fun setupInputListeners() {
        requireBinding().searchClear.setOnClickListener { requireBinding().searchInput.setText("") }
        // Every editor action, whatever actionId, submits the current text and returns true to
        // consume the event.
        requireBinding().searchInput.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            hideKeyboard()
            performSearch(requireBinding().searchInput.getText().toString())
            true
        }
        requireBinding().searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The clear button is shown only while the field has text.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    requireBinding().searchClear.show()
                } else {
                    requireBinding().searchClear.invisible()
                }
            }
        })
    }

    private fun showEmpty() {
        requireBinding().empty.fadeIn()
    }

    private fun hideEmpty() {
        requireBinding().empty.fadeOut()
    }

    private fun hideKeyboard() {
        val inputManager: InputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireBinding().searchInput.getWindowToken(), 0)
    }

    private fun buildRows(search: MainViewModel.SearchState.SearchResult) {
        Logger.log("createRows")
        val rows: MutableList<GridRow> = mutableListOf()
        // The empty view appears only when all three categories are empty; rows are then added in
        // the fixed order channels, videos, people, each only if it has items.
        if (search.videos.isEmpty() && search.channels.isEmpty() && search.people.isEmpty()) {
            showEmpty()
        } else {
            hideEmpty()
        }

        if (search.channels.isNotEmpty()) {
            val hAdapter = ChannelAdapter(search.channels, 90001L) { channel, _ ->
                requireMainActivity().checkAndPlayChannel(channel)
            }
            rows.add(GridRow(getString(R.string.tv_channels), hAdapter, null))
        }

        if (search.videos.isNotEmpty()) {
            val hAdapter = VideoAdapter(search.videos) { video ->
                requireMainActivity().openVideo(
                    video,
                    Module("Search"),
                    Collection(requireBinding().searchInput.getText().toString())
                )
            }
            rows.add(GridRow(getString(R.string.videos), hAdapter, null))
        }

        if (search.people.isNotEmpty()) {
            val hAdapter = PeopleAdapter(search.people) { item ->
                requireMainActivity().openPersonPage(item)
            }
            rows.add(GridRow(getString(R.string.actors), hAdapter, null))
        }

        // A fresh GridAdapter replaces the old one on every search rather than updating it.
        requireBinding().searchList.setAdapter(GridAdapter(rows))
    }

    private fun requireBinding(): SearchFragmentBinding {
        return binding!!
    }

    private fun filterChannels(query: String): List<Channel> {
        // No channel list gives no channel matches rather than an error.
        val allChannels = ChannelManager.getAllChannels() ?: return emptyList()

        val list = mutableListOf<Channel>()
        for (channel in allChannels) {
            // Case-insensitive substring match on name or searchHelp; an empty query matches every
            // channel because any string contains "".
            if (channel.name.uppercase().contains(query.uppercase()) || channel.searchHelp.uppercase()
                    .contains(query.uppercase())) {
                list.add(channel)
            }
        }

        return list.sortedWith(ChannelNumberComparator())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = SearchFragmentBinding.inflate(inflater)
        return requireBinding().root
    }

    override fun onDestroyView() {
        // Cancelled before binding is cleared, so a pending result cannot reach requireBinding
        // after the view is gone.
        searchJob?.cancel()
        searchJob = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInputListeners()
        requireBinding().searchInput.requestFocus()
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val insetsType: Insets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Keeps the list's own left, top and right padding and only replaces the bottom with
            // the system bars' bottom inset, so the last row clears the navigation bar.
            requireBinding().searchList.setPadding(requireBinding().searchList.getPaddingLeft(),
                requireBinding().searchList.getPaddingTop(),
                requireBinding().searchList.getPaddingRight(),
                insetsType.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
    }

    // Channels without a positive number are ordered as if numbered 1000.
    class ChannelNumberComparator : Comparator<Channel> {
        override fun compare(left: Channel, right: Channel): Int {
            // For numbers 5, 0 and 1200, the 0 is ranked as 1000, giving the order 5, 0, 1200.
            val num1 = if (left.number > 0) left.number else 1000
            val num2 = if (right.number > 0) right.number else 1000
            return compareValues(num1, num2)
        }
    }
}
