/*
 * Shows one grid screen of videos or channels, chosen from fragment arguments (falling back to the
 * activity intent) when the view is created. loadContent picks one loader: a paged server
 * collection with filters, the favorites, history or watched lists from the activity-scoped
 * HistoryViewModel, a channel category, or recommendations. Each loader puts its own adapter on
 * the same RecyclerView and rebuilds the grid span. For paged loads, a load-state listener drives
 * the spinner, the retry button, the empty view and the error dialogs. A broadcast receiver,
 * registered in onViewCreated and unregistered in onDestroyView, reruns loadContent; insets and
 * scroll offset place and fade the toolbar and buttons.
 */
package vod.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.utg.prostotv.mobile.R
import app.ui.binding.CollectionBinding
import app.pagination.CategorySearchPagingSource as VideoPagingSource
import app.notification.dialog.FilterDialog
import api.ApiErrors
import app.media.dpToPx
import app.media.fadeIn
import app.media.getActionBarHeight
import app.media.hide
import app.media.isVisible
import app.media.mainActivity
import app.media.setFrameworkToolbarBackButton
import app.media.setupCollectionPagingSource
import app.media.show
import app.media.showMessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import vod.provider.ChannelManager
import vod.provider.RecommendationProvider
import vod.provider.UserSession
import vod.provider.VodProvider
import app.network.State
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.FilterCategory
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.GridLayoutManager
import ua.lormelor.lormelor.adapters.ChannelsInCategoryAdapter
import ua.lormelor.lormelor.adapters.CollectionVideoAdapter
import ua.lormelor.lormelor.adapters.SearchVideoAdapter
import ua.lormelor.lormelor.adapters.VideoCollectionAdapter
import bundles.viewmodel.HistoryViewModel
import bundles.viewmodel.MainViewModel

class CollectionVideosFragment : Fragment() {

    companion object {
    }


    private var _binding: CollectionBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; after _binding is set to null, the !!
     * makes any access throw.
     */
    private val binding get() = _binding!!

    /**
     * Set only by setupPaging. applyFilters unwraps it with !!, so setupPaging must run before any
     * applyFilters call, as loadCollection orders them.
     */
    private var pagingAdapter: CollectionVideoAdapter? = null

    /**
     * The -1 and -1L defaults mean "not given"; loadContent only treats collectionId and
     * channelCategoryId as set when they are above zero.
     */
    private var collectionId = -1
    private var collectionTitle = ""
    private var collectionSlug = ""
    private var channelCategoryId = -1L
    /**
     * Stays -2 when no module_id argument is given, so defaultModule takes the config lookup path
     * instead of the -1 "Main" branch.
     */
    private var moduleId = -2

    /**
     * Module passed on when a video is opened
     */
    private val defaultModule by lazy {
        // Lazy, so it is read on the first video open, after onViewCreated has set moduleId, and
        // then stays fixed for the fragment.
        if (moduleId == -1) {
            Module("Main")
        } else {
            // If the config is null or holds no module with this id, an empty-named Module is
            // passed on.
            VodProvider.getConfig()?.modules?.find { it.id == moduleId } ?: Module("")
        }
    }

    /**
     * Collection passed on when a video is opened
     */
    private val defaultCollection by lazy {
        // Built once from the id, slug and title read in onViewCreated.
        Collection(
            collectionId,
            collectionSlug,
            collectionTitle,
            "",
            null,
            null,
            null
        )
    }

    /**
     * Set from the grid's scroll state; together with the two append flags below it decides what
     * updateLoadingState shows.
     */
    private var isListAtBottom = false
    private var isAppendLoading = false
    private var hasAppendError = false
    /**
     * Holds the append error text, cut to 20 characters plus "..."; cleared once it has been
     * toasted, so each error is toasted at most once.
     */
    private var errorMessage = ""
    /**
     * Set only when the filter list arrives and contains this collection; showFilterDialog checks
     * isInitialized before use.
     */
    private lateinit var selectedCategory: FilterCategory
    /**
     * Built once and reused, so the dialog keeps its selections between openings; dropped in
     * onDestroyView.
     */
    private var filterDialog: FilterDialog? = null

    /**
     * Scoped to the activity, so its LiveData and clear calls are shared with other fragments of
     * the same activity.
     */
    private val viewModel: HistoryViewModel by activityViewModels()


    private fun onOpenFiltersClicked() {
        showFilterDialog()
    }

    /**
     * Returns the insets unchanged, so child views still receive them after the paddings and
     * margins are set.
     */
    private fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // First apply the insets paddings to the view so it is
        // not covered.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        val actionBarHeight: Int = getActionBarHeight()

        // The grid's top padding clears both the status bar and the overlaid toolbar; for example,
        // a 24px inset plus a 56px action bar gives 80px. The bottom adds 32dp above the
        // navigation bar.
        binding.grid.setPadding(0, insets.top + actionBarHeight, 0,insets.bottom+32.dpToPx)
        binding.toolbar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.top
        }
        // The toolbar background spans the status bar area plus the toolbar, so its fade covers
        // both.
        binding.toolbarBg.updateLayoutParams { height = actionBarHeight + insets.top }
        binding.openFilters.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = insets.bottom + 16.dpToPx
        }

        binding.pagingRefresh.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = insets.bottom
        }

        binding.buttonUp.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = insets.bottom + 16.dpToPx
        }

        return windowInsets
    }

    private fun updateGridSpan() {
        // Integer division of screen width by the maximum item width; for example, 1080px / 360px
        // gives 3 columns.
        val spanCount = resources.displayMetrics.widthPixels / resources.getDimension(R.dimen.collection_max_item_width).toInt()
        // A new layout manager replaces the old one on each call, which happens after each adapter
        // swap and on configuration changes.
        binding.grid.layoutManager = GridLayoutManager(requireContext(), spanCount)
    }

    /**
     * The order of checks decides precedence: a positive collectionId wins over any slug, and
     * "fav" is tested before channelCategoryId. If nothing matches, the screen is closed through
     * back navigation. The receiver also calls this again on each broadcast.
     */
    private fun loadContent() {
        if (collectionId > 0)
            loadCollection()
        else if (collectionSlug == "fav")
            loadFavorites()
        else if (channelCategoryId > 0)
            loadChannelCategory()
        else if (collectionSlug == "history")
            loadHistory()
        else if (collectionSlug == "watched")
            loadWatched()
        else if (collectionSlug == "recomm_cats")
            loadRecommendedCategories()
        else if (collectionSlug == "recomm_vod")
            loadRecommendedVideos()
        else
            requireActivity().onBackPressed()
    }

    /**
     * setupPaging must create pagingAdapter before applyFilters uses it. Filters load in a
     * separate coroutine and only affect the filter button.
     */
    private fun loadCollection() {
        setupPaging()
        updateGridSpan()
        setupScrollButton()
        loadFilters()
        applyFilters()
    }

    private fun loadFilters() {
        // The scope belongs to the fragment, not the view, and collection pauses whenever the
        // fragment drops below STARTED.
        lifecycleScope.launchWhenStarted {
            VodProvider.observeFilters().flowOn(Dispatchers.Main).collect { state ->
                when(state) {
                    is State.Success -> {
                        // If the filter data has no entry for this collection, the filter button
                        // stays hidden and selectedCategory stays unset, so filter taps do
                        // nothing.
                        val category = state.data.collections.find { it.id == collectionId } ?: return@collect
                        binding.openFilters.fadeIn()
                        selectedCategory = category
                    }

                    is State.Error -> {
                        showMessageDialog(state.message, state.code, "Collection $collectionId", "/filter")
                    }

                    else -> {}
                }
            }
        }
    }

    private fun loadChannelCategory() {
        // An unknown category id returns silently and leaves the grid without an adapter.
        val category = ChannelManager.getCategoryById(channelCategoryId) ?: return
        val channels = ChannelManager.getChannelsOfCategory(category, requireContext())
        val all = ChannelManager.getAllChannelsCategory(requireContext())
        // A tap sets this category as current before playing, so the player's navigation follows
        // this category.
        binding.grid.adapter = ChannelsInCategoryAdapter(channels.orEmpty(), all) { channel, _ ->
            mainActivity.setCurrentCategory(category)
            mainActivity.checkAndPlayChannel(channel)
        }
        updateGridSpan()
        setupScrollButton()
    }

    private fun loadFavorites() {
        Logger.log("loadFav")
        viewModel.loadFav()

        // Set when the favorites were cleared from this screen
        var refreshUIAfterSuccess = false
        // Observer is bound to viewLifecycleOwner and is removed with the view.
        viewModel.getVideosLiveData().observe(viewLifecycleOwner) { videos ->
            when(videos) {
                is State.Success -> {
                    setLoading(false)
                    // The empty hint is toggled, but showVideos still installs an adapter, with an
                    // empty list when there are no favorites.
                    if (videos.data.isEmpty())
                        binding.emptyFavVideo.show()
                    else
                        binding.emptyFavVideo.hide()
                    showVideos(videos.data)
                    updateGridSpan()
                    setupScrollButton()
                    // The flag is never reset, so after one clear, every later success also asks
                    // MainViewModel to update its favorites.
                    if (refreshUIAfterSuccess) {
                        val mainViewModel: MainViewModel by activityViewModels()
                        mainViewModel.updateFavMovies()
                    }
                }

                is State.Error -> {
                    showMessageDialog(videos.message, videos.code, "Collection $collectionSlug", "vod/favorites")
                }

                is State.Loading -> {
                    setLoading(videos.loading)
                }
            }
        }
        // Set up button
        binding.buttonClear.show()
        binding.buttonClear.setOnClickListener {
            showClearDialog(R.string.favorite_video) {
                refreshUIAfterSuccess = true
                viewModel.clearFav()
            }
        }
    }

    private fun loadHistory() {
        // The outer state wraps the combined screen state; only its historyState is shown here,
        // and an outer error is ignored.
        viewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            when(state) {
                is State.Success -> {
                    setLoading(false)
                    // load history
                    when(val videos = state.data.historyState) {
                        is State.Success -> {
                            showVideos(videos.data)
                            updateGridSpan()
                            setupScrollButton()
                        }

                        is State.Error -> {
                            showMessageDialog(videos.message, videos.code, "Collection $collectionSlug", "vod/history")
                        }

                        is State.Loading -> {

                        }
                    }
                }

                is State.Error -> {}
                is State.Loading -> {
                    setLoading(state.loading)
                }
            }
        }
        // Set up button
        binding.buttonClear.show()
        binding.buttonClear.setOnClickListener {
            showClearDialog(R.string.history_of_watching) {
                viewModel.clearHistory()
            }
        }
    }

    private fun loadWatched() {
        // Same flow as loadHistory, but it reads watchedState and clears the watched list.
        viewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            when(state) {
                is State.Success -> {
                    setLoading(false)
                    // load watched
                    when(val videos = state.data.watchedState) {
                        is State.Success -> {
                            showVideos(videos.data)
                            updateGridSpan()
                            setupScrollButton()
                        }

                        is State.Error -> {
                            showMessageDialog(videos.message, videos.code, "Collection $collectionSlug", "vod/watched")
                        }

                        is State.Loading -> {

                        }
                    }
                }

                is State.Error -> {}
                is State.Loading -> {
                    setLoading(state.loading)
                }
            }
        }

        // Set up button
        binding.buttonClear.show()
        binding.buttonClear.setOnClickListener {
            showClearDialog(R.string.continue_watching) {
                viewModel.clearWatched()
            }
        }
    }

    private fun loadRecommendedCategories() {
        Logger.log("loadRecommCats")
        // Load channel categories
        viewLifecycleOwner.lifecycleScope.launch {
            // Get channel categories
            val categories = RecommendationProvider.getChannelCats()
            // Get channels
            val allChannels = arrayListOf<Channel>()
            // Channels from every recommended category are gathered in category order, so a
            // channel in several categories appears more than once here.
            categories.forEach { category ->
                allChannels.addAll(ChannelManager.getChannelsOfCategory(category, requireContext()).orEmpty())
            }
            val seen = HashSet<Int>()
            // seen.add returns false for an id already added, so only the first copy of each
            // channel id is kept and order is kept: ids [3, 5, 3, 7] become [3, 5, 7].
            val channels = allChannels.filter { seen.add(it.id) }

            val allChannelCat = ChannelManager.getAllChannelsCategory(requireContext())
            binding.grid.adapter = ChannelsInCategoryAdapter(channels, allChannelCat) { channel, _ ->
                mainActivity.setCurrentCategory(ChannelManager.getAllChannelsCategory(requireContext()))
                mainActivity.checkAndPlayChannel(channel)
            }
        }
        // Runs at once, before the coroutine sets the adapter; the layout manager does not depend
        // on the adapter.
        updateGridSpan()
    }

    private fun loadRecommendedVideos() {
        Logger.log("loadRecommVod")
        // The adapter is attached before any data, so the grid stays empty until the first page
        // arrives.
        val adapter = SearchVideoAdapter { video ->
            mainActivity.openVideo(video, defaultModule, defaultCollection)
        }
        binding.grid.adapter = adapter
        // Load recommended videos
        viewLifecycleOwner.lifecycleScope.launch {
            // Get videos
            val recommendations = RecommendationProvider.getVodRecommendations()
            val filters = VodProvider.getFilters()
            // Empty lists are passed on as null
            val genres = recommendations.genres.joinToString(",").ifEmpty { null }
            // Years are limited to those the recommended category offers; missing filters or an
            // unknown category give an empty list.
            val availableYears = filters?.categories?.find { it.id == recommendations.category }?.available?.year
                ?: emptyList()
            val years = RecommendationProvider.selectYears(availableYears, recommendations.years ?: emptyList())
                .joinToString(",").ifEmpty { null }
            val countries = recommendations.countries.joinToString(",").ifEmpty { null }

            withContext(Dispatchers.IO) {
                // Each page request uses the recommended category plus the joined genres,
                // countries and years; the other filters are passed as null.
                val pagingFlow = Pager(PagingConfig(pageSize = VodProvider.PAGE_SIZE)) {
                    VideoPagingSource(recommendations.category, null, genres, countries, years, null, null, null, null)
                }.flow.cachedIn(viewLifecycleOwner.lifecycleScope)
                withContext(Dispatchers.Main) {
                    // collectLatest cancels the pending submitData when a newer PagingData is
                    // emitted.
                    pagingFlow.collectLatest { adapter.submitData(it) }
                }
            }
        }
        updateGridSpan()
    }

    /**
     * Each call adds one more scroll listener; the up button scrolls the grid smoothly back to the
     * first item.
     */
    private fun setupScrollButton() {
        binding.buttonUp.setOnClickListener { binding.grid.smoothScrollToPosition(0) }
        binding.grid.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skips the update when the grid has no layout manager of this GridLayoutManager
                // type.
                val gridManager = binding.grid.layoutManager as GridLayoutManager? ?: return
                val pos = gridManager.findFirstVisibleItemPosition()
                // The button appears once the first visible item is index 6 or later, meaning at
                // least six rows of items are scrolled past.
                if (pos > 5)
                    binding.buttonUp.visibility = View.VISIBLE
                else
                    binding.buttonUp.visibility = View.GONE
            }
        })
    }

    /**
     * Sets up the paged collection grid
     */
    private fun setupPaging() {
        binding.openFilters.setOnClickListener { onOpenFiltersClicked() }
        pagingAdapter = CollectionVideoAdapter { video ->
            mainActivity.openVideo(video, defaultModule, defaultCollection)
        }

        // Called on every refresh or append state change of the paged adapter.
        pagingAdapter?.addLoadStateListener { loadStates ->
            Logger.log("loadState $loadStates")
            setLoading(loadStates.refresh is LoadState.Loading)

            if(loadStates.refresh is LoadState.Error) {
                // The first three characters of the message hold the error code
                val code = (loadStates.refresh as LoadState.Error).error.message?.take(3)?.toIntOrNull() ?: 0
                if (ApiErrors.isUnauthorized(code)) {
                    // After a token refresh, the adapter is rebuilt and reloaded without filters,
                    // unless the fragment is destroyed by then; refresh failures are ignored.
                    UserSession.refreshToken(requireContext(), object : UserSession.SessionCallback {
                        override fun onRefreshed() {
                            if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
                            setupPaging()
                            applyFilters()
                        }
                        override fun onError(e: APIError) {}
                    })
                } else if (ApiErrors.isDeviceLimitReached(code)) {
                    UserSession.onDeviceLimit(requireContext())
                }
            }

            isAppendLoading = loadStates.append is LoadState.Loading
            hasAppendError = loadStates.append is LoadState.Error
            errorMessage = (loadStates.append as? LoadState.Error)?.error?.message ?: ""
            // For example, a 25-character message becomes its first 20 characters plus "...", 23
            // in all.
            if (errorMessage.length > 20)
                errorMessage = errorMessage.substring(0,20) + "..."

            updateLoadingState()

            // The dialog is shown for any refresh error, also when a token refresh has just been
            // started for it, and always with code 0.
            if(loadStates.refresh is LoadState.Error) {
                val message = (loadStates.refresh as LoadState.Error).error.message?:"Unknown"
                showMessageDialog(message, 0, "Collection $collectionId", "/collection")
            }

            // Empty state
            if(loadStates.source.refresh is LoadState.NotLoading && loadStates.append.endOfPaginationReached
                && (pagingAdapter?.itemCount ?: 0) == 0) {
                binding.noAvailableMovies.show()
            } else {
                binding.noAvailableMovies.hide()
            }
        }
        binding.grid.adapter = pagingAdapter
        binding.grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // True only when the grid cannot scroll further down and has come to rest, so any
                // new scroll hides the bottom spinner and retry button.
                isListAtBottom = !recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                updateLoadingState()
            }
        })
        binding.pagingRefresh.setOnClickListener { onRefreshClicked() }
    }

    private fun applyFilters(
        collection: String? = null,
        region: String? = null,
        year: String? = null,
        type: String? = null,
        debut: String? = null,
        discovery: String? = null,
        country: Int? = null,
        genre: Int? = null
    ) {
        // All filters default to null, which loads the collection unfiltered.
        setupCollectionPagingSource(collectionId, pagingAdapter!!, collection, region, year, type, debut, discovery, country, genre)
    }

    private fun onRefreshClicked() {
        // Reloads the paged data from its first page.
        pagingAdapter?.refresh()
    }

    private fun setLoading(value: Boolean) {
        binding.loading.setLoadingVisible(value)
    }

    /**
     * Shows a fixed list of videos
     */
    private fun showVideos(videos: List<Video>) {
        updateGridSpan()
        setLoading(false)
        // A new adapter on each call replaces whatever adapter the grid held, the paged one
        // included.
        binding.grid.adapter = VideoCollectionAdapter(videos) { video ->
            mainActivity.openVideo(video, defaultModule, defaultCollection)
        }
    }

    private fun updateLoadingState() {
        // The spinner and retry button show only while the user rests at the bottom of the list.
        binding.paginLoading.visibility = if (isListAtBottom && isAppendLoading) View.VISIBLE else View.GONE
        binding.pagingRefresh.visibility = if (hasAppendError && isListAtBottom) View.VISIBLE else View.GONE
        // The filter button fades out fully whenever the spinner or retry button is visible.
        binding.openFilters.alpha = if (binding.paginLoading.isVisible()
            || binding.pagingRefresh.isVisible()) 0f else 1f
        if (errorMessage.isNotEmpty() && isListAtBottom) {
            Toast.makeText(requireContext(), getString(R.string.error) + " ($errorMessage)", Toast.LENGTH_SHORT).show()
            errorMessage = ""
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Uses the total scroll offset, not the per-event delta, so the alpha tracks the
            // absolute position.
            val dy = recyclerView.computeVerticalScrollOffset()
            // Alpha ramps linearly from 0 at offset 300 to 1 at 600; for example, offset 450 gives
            // (450 - 300) / 300 = 0.5.
            binding.toolbarBg.alpha = when(dy) {
                in 300..600 -> (dy - 300f) / 300f
                in 601..Int.MAX_VALUE -> 1f
                else -> 0f
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = CollectionBinding.inflate(inflater)
        setFrameworkToolbarBackButton(binding.toolbar)
        return binding.root
    }

    override fun onDestroyView() {
        // Cleanup runs before _binding is nulled, since the binding getter throws afterward.
        binding.grid.removeOnScrollListener(scrollListener)
        filterDialog = null
        // unregisterReceiver throws if the receiver is not registered; the exception is printed
        // and swallowed.
        unregisterUserReceiver()

        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt with a default never returns null, so the intent is only used when the fragment
        // has no arguments bundle at all.
        collectionId = arguments?.getInt("collection_id", -1) ?: activity?.intent?.getIntExtra("collection_id", -1) ?: -1
        collectionTitle = arguments?.getString("collection_title") ?: activity?.intent?.getStringExtra("collection_title").orEmpty()
        // getString returns null for a missing key, so the slug can come from the intent even when
        // arguments exist.
        collectionSlug = arguments?.getString("collection_slug") ?: activity?.intent?.getStringExtra("collection_slug").orEmpty()
        // Read only from arguments, never from the intent.
        channelCategoryId = arguments?.getLong("channel_category_id", -1L) ?: -1L
        // Keeps the -2 default when the key or the bundle is absent.
        moduleId = arguments?.getInt("module_id", moduleId) ?: moduleId
        Logger.log("collectionID $collectionId, collectionSlug $collectionSlug, channelCategoryId $channelCategoryId")

        loadContent()

        binding.collectionTitle.text = collectionTitle

        binding.grid.addOnScrollListener(scrollListener)

        // Insets are handled on the root view, and applyWindowInsets places every overlaid
        // control.
        ViewCompat.setOnApplyWindowInsetsListener(
            view,
            ::applyWindowInsets
        )

        // Registered after the first load, so each later user or favorite broadcast reloads the
        // screen.
        registerUserReceiver()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the column count for the new width when the host handles the change without
        // recreating the fragment.
        updateGridSpan()
    }

    private fun showClearDialog(@StringRes messageId: Int, onClear: () -> Unit) {
        val messageFormat = getString(R.string.history_clear_message)
        // The shared clear template is filled with the name of the list being cleared.
        val message = String.format(messageFormat, getString(messageId))

        // onClear runs only when the positive button is pressed.
        MaterialDialog.Builder(requireContext())
            .content(message)
            .positiveText(R.string.button_yes)
            .negativeText(R.string.cancel_button)
            .onPositive { _, _ -> onClear() }
            .show()
    }

    private fun showFilterDialog() {
        // Does nothing until the filter data has supplied this collection's category.
        if (!this::selectedCategory.isInitialized) return

        if (this.filterDialog == null) {
            filterDialog = FilterDialog(requireContext())
            // The category is given only when the dialog is first built; later filter updates do
            // not reach an existing dialog.
            filterDialog?.setFilter(selectedCategory)
            filterDialog?.setListener(object: FilterDialog.FilterListener {
                override fun onApply(
                    collection: Int,
                    discovery: String,
                    sort: String?,
                    type: String?,
                    debut: String?,
                    year: String?,
                    country: String?,
                    countryId: Int?,
                    genreId: Int?
                ) {
                    applyFilters(discovery, sort, type, debut, year, country, countryId, genreId)
                }

                // Clearing reloads the collection with no filters.
                override fun clear() {
                    applyFilters()
                }
            })
        }
        filterDialog?.show()
    }

    private fun unregisterUserReceiver() {
        try {
            requireActivity().unregisterReceiver(userChangeReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerUserReceiver() {
        // Listens for the user-changed and favorite-updated actions on the activity context.
        requireActivity().registerReceiver(userChangeReceiver, IntentFilter().apply {
            addAction("li.prostotv.Broadcast.UserChanged")
            addAction("li.prostotv.Broadcast.VodFavoriteUpdated")
        })
    }

    private val userChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.log("onReceive ${intent?.action}")
            // Every matching broadcast reruns loadContent for this screen's selection, rebuilding
            // its adapter.
            loadContent()
        }
    }
}
