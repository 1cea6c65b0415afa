/*
 * Builds the main page as one RecyclerView: a header item with a banner carousel and a tab strip,
 * followed by the content of the selected tab. The activity-scoped view model drives it. Each
 * successful state stores the data in mainModule and calls refreshList, which rebuilds the tab
 * list and the item list and hands them to MainPageAdapter, where an AsyncListDiffer works out the
 * changes. A tab click in the header changes selectedTab and runs refreshList again, and the
 * grid's span lookup reads the same selectedTab, so the layout and the list change together.
 * onViewCreated wires refresh, grid and adapter in that order, and onDestroyView stops the
 * header's timer and job before the binding is dropped.
 */
package ua.lormelor.lormelor.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.utg.prostotv.mobile.R
import api.ApiErrors
import app.network.State
import app.pagination.TopBannerPagingSource
import app.media.requireMainActivity
import app.media.setupCollectionPagingSource
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import grid.GridRow
import grid.GridRowViewHolder
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import bundles.viewmodel.MainViewModel
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.TopBanner
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.adapters.ChannelAdapter
import ua.lormelor.lormelor.adapters.ChannelInCategoryViewHolder
import ua.lormelor.lormelor.adapters.CollectionAdapter
import ua.lormelor.lormelor.adapters.MainListAdapter
import ua.lormelor.lormelor.adapters.TopBannerAdapter
import ua.lormelor.lormelor.adapters.VideoListAdapter
import ua.lormelor.lormelor.adapters.VideoViewHolder
import vod.provider.ChannelManager
import vod.provider.UserSession
import vod.provider.VodProvider
import app.ui.binding.MainBinding

class MainFragment : Fragment() {

    /**
     * Scoped to the activity through activityViewModels, so the loaded state outlives this
     * fragment's view and is shared with other fragments of the same activity.
     */
    private val viewModel: MainViewModel by activityViewModels()

    private var _binding: MainBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!

    private var adapter: MainPageAdapter? = null
    /**
     * Last successfully loaded data; refreshList does nothing while it is still null.
     */
    private var mainModule: MainViewModel.MainModule? = null

    private var layoutManager: GridLayoutManager? = null
    /**
     * Kept on the fragment instance rather than the view, so the chosen tab is still set when the
     * view is created again.
     */
    private var selectedTab = MainTabType.TV
    /**
     * Navigation context passed to the activity when opening videos and collections. Inside
     * refreshList a local named module shadows it, which is why the lambdas there write
     * this.module.
     */
    private val module = Module("Main")
    /**
     * Tab list from the last refreshList; the tab click handler maps a clicked position back
     * through it, so header positions must match this list.
     */
    private var tabs: List<MainTab> = emptyList()

    private enum class MainTabType {
        TV, CINEMA, FAV_CHANNELS, FAV_VIDEOS, HISTORY, WATCHED
    }

    private fun setupGrid() {
        val displayMetrics = resources.displayMetrics
        val maxItemWidth = resources.getDimension(R.dimen.channel_cat_max_item_width)
        // Integer division of screen width by the maximum item width, e.g. 1080 px over 300 px
        // gives 3 columns.
        val columns = displayMetrics.widthPixels / maxItemWidth.toInt()

        val lm = GridLayoutManager(requireContext(), columns)
        // The header and the rows of the TV and cinema tabs take the full width;
        // the other tabs lay their items out one per cell.
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Called per position during layout and reads selectedTab at that moment, so after a
            // tab change the list has to be resubmitted for the spans to match, which refreshList
            // does.
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) {
                    columns
                } else {
                    when (selectedTab) {
                        MainTabType.TV, MainTabType.CINEMA -> {
                            columns
                        }

                        else -> {
                            1
                        }
                    }
                }
            }
        }
        // Stored so the scroll listener can query the first visible position.
        layoutManager = lm
        binding.list.layoutManager = lm
        // Called from setupGrid, so the scroll listener is added once for each created view.
        setupScrolling()
    }

    private fun setupScrolling() {
        binding.buttonUp.setOnClickListener { scrollToTop() }
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // GridLayoutManager extends LinearLayoutManager, so the cast finds the grid and
                // the first visible position is an item index, not a row index.
                val lm = layoutManager as? LinearLayoutManager
                val position = lm?.findFirstVisibleItemPosition() ?: 0
                val buttonUp = binding.buttonUp

                // The up button appears once the first visible item is at position 4 or later and
                // fades out again above that.
                if (position > 3) {
                    buttonUp.fadeIn()
                } else {
                    buttonUp.fadeOut()
                }
            }
        })
    }

    private fun scrollToTop() {
        binding.list.scrollToPosition(0)
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe spinner is cleared at once; the visible progress comes from State.Loading
            // through binding.loading.
            binding.swipeRefresh.isRefreshing = false
            viewModel.refreshMain()
        }
        // The pull needed to refresh is a third of the screen height, e.g. 800 px on a 2400 px
        // tall display.
        binding.swipeRefresh.setDistanceToTriggerSync(resources.displayMetrics.heightPixels / 3)
    }

    /**
     * A data class, so the header diff compares tab lists by title and type.
     */
    private data class MainTab(val title: String, val tab: MainTabType)

    /**
     * The four kinds of list entry; each maps to one view type in MainPageAdapter.
     */
    private sealed class MainItem {
        data class Header(val banners: List<TopBanner>, val tabs: List<MainTab>, val selectedTab: Int) : MainItem()
        data class Row(val id: Int, val row: GridRow) : MainItem()
        data class VideoItem(val video: Video) : MainItem()
        data class ChannelItem(val channel: Channel) : MainItem()
    }

    private fun refreshList() {
        val module = mainModule ?: return
        val list = mutableListOf<MainItem>()
        val tabs = mutableListOf<MainTab>()

        // TV and cinema are always the first two tabs; the others appear only when their lists are
        // non-empty, so their indexes shift. With no favorite channels but some favorite videos,
        // FAV_VIDEOS sits at index 2.
        tabs.add(MainTab(getString(R.string.main_page_tv), MainTabType.TV))
        tabs.add(MainTab(getString(R.string.main_page_cinema), MainTabType.CINEMA))

        if (module.favoriteChannels.isNotEmpty()) {
            tabs.add(MainTab(getString(R.string.favorite_channels_category_title), MainTabType.FAV_CHANNELS))
        }
        if (module.favoriteMovies.isNotEmpty()) {
            tabs.add(MainTab(getString(R.string.favorite_video), MainTabType.FAV_VIDEOS))
        }
        if (module.historyOfWatching.isNotEmpty()) {
           tabs.add(MainTab(getString(R.string.history_of_watching), MainTabType.HISTORY))
        }
        if (module.watched.isNotEmpty()) {
            tabs.add(MainTab(getString(R.string.continue_watching), MainTabType.WATCHED))
        }

        // If the selected tab has vanished, for instance after its list became empty, selection
        // falls back to TV.
        val selectedTabExists = tabs.firstOrNull { it.tab == selectedTab } != null
        if (!selectedTabExists) {
            selectedTab = MainTabType.TV
        }

        Logger.log("refrehsList: selectedTab $selectedTab; favChannels: ${module.favoriteChannels.size}; favMovie ${module.favoriteMovies.size}")

        this.tabs = tabs
        // TV is always present after the fallback, so selIndex is found; the guard still defaults
        // to 0.
        val selIndex = tabs.indexOfFirst { it.tab == selectedTab }
        val item = MainItem.Header(module.banners, tabs, if (selIndex >= 0) selIndex else 0)
        list.add(item)

        // Only the selected tab's content follows the header.
        when (selectedTab) {
            MainTabType.TV -> {
                for (category in module.categories) {
                    // A category with no loaded channel list is skipped, like an empty one.
                    val channels = ChannelManager.getChannelsOfCategory(category, requireContext()) ?: continue
                    if (channels.isEmpty()) {
                        continue
                    }
                    // The row's category is set as current before the channel opens.
                    val adapter = ChannelAdapter(channels, category.id) { channel, animView ->
                        requireMainActivity().setCurrentCategory(category)
                        requireMainActivity().openChannel(channel)
                    }
                    val row = GridRow (category.name, adapter) {
                        requireMainActivity().openCategoryCollection(category)
                    }
                    // Row ids mix the category id with the channel count, e.g. category 5 with 12
                    // channels gives 17. A change in count changes the row id.
                    list.add(MainItem.Row(category.id.toInt() + channels.size, row))
                }
            }
            MainTabType.CINEMA -> {
                for (collection in module.vodMain) {
                    val row : GridRow
                    if (collection.isCollection()) {
                        // Each collection row gets a fresh adapter filled from a coroutine. The
                        // coroutine runs in the fragment's lifecycleScope, not the view's, and the
                        // row stays empty until the load returns. Every refreshList starts a new
                        // load for each such row.
                        val adapter = CollectionAdapter {
                            requireMainActivity().openCollectionItem(it, this.module)
                        }
                        lifecycleScope.launch {
                            val collections = VodProvider.loadCollections(collection.id)
                            // PagingData.from wraps the already loaded list as a single fixed set
                            // of items.
                            adapter.submitData(PagingData.from(collections))
                        }

                        row = GridRow (collection.title, adapter) {
                            requireMainActivity().openCollectionFragment(collection, this.module)
                        }
                        list.add(MainItem.Row(collection.id, row))
                    } else {
                        val adapter = VideoListAdapter {
                            requireMainActivity().openVideo(it, this.module, collection)
                        }

                        // Video rows are filled by setupCollectionPagingSource for this collection
                        // id.
                        setupCollectionPagingSource(collection.id, adapter)
                        row = GridRow (collection.title, adapter) {
                            requireMainActivity().openCollection(collection, this.module)
                        }
                        list.add(MainItem.Row(collection.id, row))
                    }
                }
            }
            MainTabType.FAV_CHANNELS -> {
                // Items come from ChannelManager; module.favoriteChannels only decides whether
                // this tab is shown.
                for (channel in ChannelManager.getFavoriteChannels()) {
                    list.add(MainItem.ChannelItem(channel))
                }
            }
            MainTabType.FAV_VIDEOS -> {
                for (video in module.favoriteMovies) {
                    list.add(MainItem.VideoItem(video))
                }
            }
            MainTabType.HISTORY -> {
                for (video in module.historyOfWatching) {
                    list.add(MainItem.VideoItem(video))
                }
            }
            MainTabType.WATCHED -> {
                for (video in module.watched) {
                    list.add(MainItem.VideoItem(video))
                }
            }
        }

        // If the view is already gone, adapter is null and the list is dropped.
        adapter?.submitList(list)
    }

    /**
     * Wires the header, video and channel callbacks into a new adapter. Clicking the tab that is
     * already selected does nothing. Clicking another tab takes the type from tabs at that
     * position and rebuilds the list.
     */
    fun setupAdapter() {
        adapter = MainPageAdapter(bannersClickListener, { position: Int ->
            val selected = tabs.indexOfFirst { it.tab == selectedTab }
            if (selected != position) {
                selectedTab = tabs[position].tab
                Logger.log("selectTab: $selectedTab")
                refreshList()
            }
        }, {
            // Videos opened from the favorite, history or watched tabs carry a named collection;
            // other tabs pass null.
            val collection = when (selectedTab) {
                MainTabType.FAV_VIDEOS -> Collection("Favorite videos")
                MainTabType.HISTORY -> Collection("History")
                MainTabType.WATCHED -> Collection("Watched")
                else -> null
            }

            requireMainActivity().openVideo(it, module, collection)
        }, { channel, animView ->
            requireMainActivity().setCurrentCategory(ChannelManager.getAllChannelsCategory(requireContext()))
            requireMainActivity().openChannel(channel)
        })
        // The layout manager was set in setupGrid before this, so the adapter attaches to a ready
        // grid.
        binding.list.adapter = adapter
    }

    /**
     * The bottom padding of the list is the system bar inset plus 8.dpToPx(), and the up button's
     * margin is the inset plus 16.dpToPx(). The insets are returned unconsumed.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.list.setPadding(0, 0, 0, systemBars.bottom + 8.dpToPx())

        val buttonUp = binding.buttonUp
        val params = buttonUp.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = systemBars.bottom + 16.dpToPx()
        buttonUp.layoutParams = params
        return insets
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MainBinding.inflate(inflater)
        val view = binding.root
        return view
    }

    /**
     * Holds the page items in an AsyncListDiffer and remembers the last bound header holder so its
     * timer can be stopped.
     */
    private class MainPageAdapter(
        private val bannersClickListener: MainListAdapter.ChannelActionListener,
        private val onTabClick: (tabPosition: Int) -> Unit,
        private val onVideoClicked: (video: Video) -> Unit,
        private val onChannelClicked: (Channel, animationView: Long) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val TYPE_HEADER = 0
            const val TYPE_ROW = 1
            const val TYPE_VIDEO = 2
            const val TYPE_CHANNEL = 3
        }

        /**
         * Owns a main-looper Handler for the carousel timer and a SupervisorJob that scopes the
         * banner paging collector.
         */
        private class HeaderViewHolder(
            itemView: View,
            private val bannersClickListener: MainListAdapter.ChannelActionListener,
            private val onTabSelect: (Int) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            private val handler = Handler(Looper.getMainLooper())
            private var job: CompletableJob = SupervisorJob()

            fun bind(header: MainItem.Header) {
                val banners = itemView.findViewById<ViewPager2>(R.id.banners)
                // Drops any pending advance from an earlier bind, so rebinding does not stack
                // timers.
                handler.removeCallbacksAndMessages(null)

                val adapter = TopBannerAdapter(bannersClickListener)
                banners.adapter = adapter
                // The earlier collector is cancelled and a new job is made, because a cancelled
                // job cannot start new children.
                job.cancel()
                job = SupervisorJob()

                CoroutineScope(Dispatchers.Main + job).launch {
                    // The page size is set to the banner count.
                    Pager(PagingConfig(pageSize = header.banners.size)) {
                        TopBannerPagingSource(header.banners)
                    }.flow.collectLatest { pagingData ->
                        adapter.submitData(pagingData)
                    }
                }

                // Advance the banner carousel every 3 seconds while it is attached.
                val runnable = object : Runnable {
                    override fun run() {
                        // Each tick clears pending posts and stops once the pager is detached. It
                        // moves one item forward with smooth scrolling and reschedules only while
                        // the pager has children. Once it stops, only a new bind restarts it.
                        handler.removeCallbacksAndMessages(null)
                        if (!banners.isAttachedToWindow) {
                            return
                        }
                        val total = banners.childCount
                        if (total > 0) {
                            val nextItem = banners.currentItem + 1
                            banners.setCurrentItem(nextItem, true)
                            handler.postDelayed(this, 3000)
                        }
                    }
                }
                handler.postDelayed(runnable, 3000)

                val tabs = itemView.findViewById<TabLayout>(R.id.tabs)
                // Listeners are removed before the tabs are rebuilt and attached only after, so
                // removeAllTabs and addTab do not report selections back through onTabSelect.
                tabs.clearOnTabSelectedListeners()
                tabs.removeAllTabs()

                for ((index, tab) in header.tabs.withIndex()) {
                    val newTab = tabs.newTab()
                    newTab.text = tab.title
                    // Only the tab at header.selectedTab is added as selected.
                    tabs.addTab(newTab, index == header.selectedTab)
                }

                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        if (tab != null && tab.position >= 0) {
                            onTabSelect(tab.position)
                        }
                    }
                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }
                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }
                })
            }

            /**
             * Stops the timer and the banner collector; reached through releaseHeader when the
             * view is destroyed.
             */
            fun release() {
                handler.removeCallbacksAndMessages(null)
                job.cancel()
            }
        }

        /**
         * Only the most recently bound header holder is kept and released.
         */
        private var header: HeaderViewHolder? = null

        private val diffCallback = object : DiffUtil.ItemCallback<MainItem>() {
            // Items match by kind alone. Any two Rows count as the same item, so a refresh with
            // the same shape yields change events at each position rather than removals and
            // insertions.
            override fun areItemsTheSame(oldItem: MainItem, newItem: MainItem): Boolean {
                return (oldItem is MainItem.Header && newItem is MainItem.Header)
                        || (oldItem is MainItem.Row && newItem is MainItem.Row)
                        || (oldItem is MainItem.ChannelItem && newItem is MainItem.ChannelItem)
                        || oldItem is MainItem.VideoItem && newItem is MainItem.VideoItem
            }
            override fun areContentsTheSame(oldItem: MainItem, newItem: MainItem): Boolean {
                if (oldItem is MainItem.Header && newItem is MainItem.Header) {
                    // Banner count, tabs and the selected index are compared. Changed banners with
                    // the same count do not rebind the header.
                    return oldItem.banners.size == newItem.banners.size
                            && oldItem.tabs == newItem.tabs
                            && oldItem.selectedTab == newItem.selectedTab
                }

                if (oldItem is MainItem.Row && newItem is MainItem.Row) {
                    // Row content is judged by id and by row instance.
                    return oldItem.id == newItem.id && oldItem.row === newItem.row
                }

                if (oldItem is MainItem.ChannelItem && newItem is MainItem.ChannelItem) {
                    // Channel and video items are compared by id only; other field changes do not
                    // rebind them.
                    return oldItem.channel.id == newItem.channel.id
                }
                if (oldItem is MainItem.VideoItem && newItem is MainItem.VideoItem) {
                    return oldItem.video.id == newItem.video.id
                }

                // Mixed kinds never get here, because areItemsTheSame already requires the same
                // kind.
                return false
            }
        }

        /**
         * The diff is computed off the main thread and the updates are dispatched to this adapter;
         * currentList is what every position indexes into.
         */
        private val differ = AsyncListDiffer(this, diffCallback)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each cast matches because the holder was created for the view type that
            // getItemViewType returned for the item at that position.
            if (holder is HeaderViewHolder) {
                // Recorded so releaseHeader can stop this holder's timer and job.
                header = holder
                val item = differ.currentList[position] as MainItem.Header
                holder.bind(item)
            } else if (holder is GridRowViewHolder) {
                val item = differ.currentList[position] as MainItem.Row
                holder.bind(item.row)
            } else if (holder is VideoViewHolder) {
                val item = differ.currentList[position] as MainItem.VideoItem
                holder.bind(item.video)
            } else if (holder is ChannelInCategoryViewHolder) {
                val item = differ.currentList[position] as MainItem.ChannelItem
                holder.bind(item.channel)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_HEADER -> {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_main_page_header, parent, false)
                    HeaderViewHolder(itemView, bannersClickListener, onTabClick)
                }
                TYPE_ROW -> {
                    GridRowViewHolder(parent)
                }
                TYPE_VIDEO -> {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_in_collection, parent, false)
                    VideoViewHolder(itemView, onVideoClicked)
                }
                TYPE_CHANNEL -> {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_channel_cat, parent, false)
                    // Every channel holder is created with the all-channels category.
                    val category = ChannelManager.getAllChannelsCategory(parent.context)
                    ChannelInCategoryViewHolder(itemView, category, onChannelClicked)
                } else -> {
                    // Any other view type falls back to a row holder.
                    GridRowViewHolder(parent)
                }
            }
        }

        fun releaseHeader() {
            header?.release()
        }

        fun submitList(list: List<MainItem>) {
            // When lists arrive faster than diffs finish, AsyncListDiffer applies only the latest.
            differ.submitList(list)
        }

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        override fun getItemViewType(position: Int): Int {
            val item = differ.currentList[position]
            return when (item) {
                is MainItem.Header -> {
                    TYPE_HEADER
                }
                is MainItem.Row -> {
                    TYPE_ROW
                }
                is MainItem.VideoItem -> {
                    TYPE_VIDEO
                }
                is MainItem.ChannelItem -> {
                    TYPE_CHANNEL
                }
                else -> {
                    1000
                }
            }
        }
    }

    /**
     * Only banner clicks do anything; the channel and favorite callbacks are empty.
     */
    private val bannersClickListener = object : MainListAdapter.ChannelActionListener {
        override fun onChannelClick(channel: Channel) {

        }

        override fun onTopChannelClick(channel: Channel) {

        }

        override fun onBannerClick(banner: TopBanner) {
            // Banners of type 2, or with a positive channelId, open that channel under the
            // all-channels category. They do nothing if ChannelManager has no such channel.
            if (banner.type == 2 || banner.channelId > 0) {
                val channel = ChannelManager.getChannelById(banner.channelId) ?: return
                val activity = requireMainActivity()
                activity.setCurrentCategory(ChannelManager.getAllChannelsCategory(requireActivity()))
                activity.openChannel(channel)
            } else if (banner.action != null && banner.action.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(banner.action)
                if (banner.type == 0) {
                    requireMainActivity().startActivity(intent)
                } else {
                    requireMainActivity().handleDeepLink(intent)
                }
            }
        }

        override fun onFavoriteClick(channel: Channel) {

        }
    }

    override fun onDestroyView() {
        // The header is released before the adapter reference is dropped, so its pending posts and
        // collector stop with the view; the binding is cleared last.
        adapter?.releaseHeader()
        adapter = null
        super.onDestroyView()
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupGrid installs the layout manager and scroll listener before setupAdapter attaches
        // the adapter.
        setupSwipeRefresh()
        setupGrid()
        setupAdapter()

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyWindowInsets(v, insets)
        }

        // Bound to the view lifecycle, so updates stop with the view. On a new view the observer
        // receives the current state again and the list is rebuilt from it.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                is State.Success -> {
                    binding.loading.setLoading(false)
                    mainModule = it.data
                    refreshList()
                }
                is State.Loading -> {
                    binding.loading.setLoading(it.loading)
                }
                is State.Error -> {
                    binding.loading.setLoading(false)
                    // An unauthorized error refreshes the token and reloads on success, and a
                    // failed refresh is ignored. A device-limit error goes to
                    // UserSession.onDeviceLimit. Other errors only hide the loading indicator.
                    if (ApiErrors.isUnauthorized(it.code)) {
                        UserSession.refreshToken(requireContext(), object : UserSession.SessionCallback {
                            override fun onRefreshed() {
                                viewModel.refreshMain()
                            }

                            override fun onError(e: APIError?) {

                            }

                        })
                    } else if (ApiErrors.isDeviceLimitReached(it.code)) {
                        UserSession.onDeviceLimit(requireContext())
                    }
                }
            }
        }
    }
}
