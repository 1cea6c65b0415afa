/*
 * Shows one VOD module as a paged grid: a header with digests and category tabs, followed either
 * by collection rows (the first tab) or by the videos of the chosen category. loadModule fetches
 * the module through VodProvider, and each success calls refreshList, which builds the adapter on
 * first use and starts a Pager. That Pager's source reads selectedTab and module whenever a page
 * loads. Tab taps travel from HeaderViewHolder through VodModuleAdapter back to the fragment,
 * which updates selectedTab and selectedCollection and restarts paging. Broadcasts and
 * swipe-to-refresh reload the module without cache, and an expired token is refreshed before one
 * more load.
 */
package vod.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.State
import com.google.android.material.tabs.TabLayout
import com.utg.prostotv.mobile.R
import app.ui.binding.FragmentVodModuleBinding
import api.ApiErrors
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import app.media.setupCollectionPagingSource
import app.media.requireBaseActivity
import app.media.requireMainActivity
import app.media.showMessageDialog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import vod.provider.UserSession
import vod.provider.VodProvider
import grid.GridRow as CollectionRow
import grid.GridRowViewHolder as CollectionRowViewHolder
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.adapters.CollectionAdapter as CollectionCollectionAdapter
import ua.lormelor.lormelor.adapters.LoadingViewHolder as PlaceholderViewHolder
import ua.lormelor.lormelor.adapters.VideoListAdapter
import ua.lormelor.lormelor.adapters.VideoViewHolder
import ua.lormelor.lormelor.views.WidgetPagerForDigest

/**
 * Build instances through newInstance so that moduleId is set before the view exists; without it
 * the default of 2 is used.
 */
class VodModuleFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every view access goes through b.
     */
    private var binding: FragmentVodModuleBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView.
     */
    private val b get() = binding!!

    /**
     * The last module delivered by a successful load, or null before the first one; the paging
     * lambdas and the click handlers read it.
     */
    private var module: Module? = null
    /**
     * Null means the current view has no grid adapter yet; initAdapter uses this as a guard, so
     * the layout manager and the listeners are set up once per view.
     */
    private var adapter: VodModuleAdapter? = null

    /**
     * Replaced on every Pager invalidation, because the Pager's factory builds a new source each
     * time.
     */
    private var pagingSource: VodModulePagingSource? = null
    /**
     * The job that collects the current list's PagingData; it is a child of scope.
     */
    private var listJob: Job? = null
    /**
     * Tab 0 is the "All" tab; tab n > 0 maps to module.categories[n - 1].
     */
    private var selectedTab = 0
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Passed to openVideo for videos picked from a category; it is null on the "All" tab.
     */
    private var selectedCollection: Collection? = null

    private var moduleId = 2

    /**
     * Inflated without a parent; the fragment manager attaches the returned root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentVodModuleBinding.inflate(inflater)
        return b.root
    }

    /**
     * The adapter is detached, the receiver unregistered and scope's jobs cancelled before binding
     * is cleared. After that point no callback can reach b, which throws once binding is null.
     * scope itself stays usable for the next view.
     */
    override fun onDestroyView() {
        adapter = null
        b.grid.adapter = null
        unregisterUpdateReceiver()
        scope.cancelChildren()
        super.onDestroyView()
        binding = null
    }

    /**
     * The first load may use cached data (true); later reloads from broadcasts, swipe or token
     * refresh pass false.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadModule(true)
        registerUpdateReceiver()
        setupSwipeRefresh()

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The bottom system-bar inset is added to the grid padding and to the up button
            // margin, so the last row and the button stay above the navigation bar; the insets are
            // then returned as received.
            b.grid.setPadding(0, 0, 0, innerPadding.bottom + dpToPx(8))
            b.buttonUp.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = innerPadding.bottom + dpToPx(16)
            }
            insets
        }
    }

    /**
     * Runs from refreshList on every successful load, but only the first call after each view
     * creation does any work.
     */
    private fun initAdapter() {
        if (adapter != null) return

        // The layout manager is set before the adapter, and the scroll listeners are added with
        // it, so they are attached once per view.
        initLayoutManager()

        adapter = VodModuleAdapter(
            onVideoClick = { video ->
                requireMainActivity().openVideo(video, module, selectedCollection)
            },
            onDigestClick = { video ->
                requireMainActivity().openVideo(video, module, Collection("Digest"))
            },
            onTabSelect = { position ->
                if (selectedTab != position) {
                    selectedTab = position
                    // For example, tab 2 selects categories[1]; an index past the list gives null
                    // instead of throwing.
                    selectedCollection = if (selectedTab == 0) null
                    else module?.categories?.getOrNull(selectedTab - 1)
                    refreshList()
                }
            }
        )
        b.grid.adapter = adapter
    }

    private fun initLayoutManager() {
        // Integer division truncates: a 1080px-wide screen with a 320px item width gives 3
        // columns.
        val colsCount = resources.displayMetrics.widthPixels / resources.getDimension(R.dimen.channel_cat_max_item_width).toInt()

        gridLayoutManager = GridLayoutManager(requireContext(), colsCount)
        // selectedTab is read on each lookup, so a tab change alters span sizes the next time the
        // grid lays out.
        gridLayoutManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header and the rows of the "All" tab take the full width
                return if (position == 0 || selectedTab == 0) colsCount else 1
            }
        })
        b.grid.layoutManager = gridLayoutManager

        // Called only from initLayoutManager, so the up button handler and the scroll listener are
        // added once per view.
        setupListeners()
    }

    /**
     * Called by the Pager's factory, so each invalidation gets a source with fresh lambdas bound
     * to this fragment.
     */
    private fun initPagingSource() {
        // These lambdas read selectedTab and module when each page loads.
        pagingSource = VodModulePagingSource({
            if (selectedTab == 0) {
                CategoryFilter.All
            } else {
                // Tab n reads categories[n - 1], the same mapping onTabSelect uses.
                val category = module!!.categories!!.get(selectedTab - 1)
                CategoryFilter.Category(category)
            }
        }, {
            module!!
        }, { id ->
            val collection = module!!.collections!!.firstOrNull { collection -> collection.id == id }!!
            // A collection of collections loads its banners once and submits them as fixed
            // PagingData; any other collection gets a paged video list.
            if (collection.isCollection()) {
                val list = CollectionCollectionAdapter { collectionCollection ->
                    requireMainActivity().openCollectionItem(collectionCollection, module)
                }

                // Runs on the fragment's lifecycleScope, independent of listJob, so switching tabs
                // does not cancel a banner load already started.
                lifecycleScope.launch {
                    val banners = VodProvider.loadCollections(collection.id)
                    list.submitData(PagingData.from(banners))
                }
                CollectionRow(collection.title, list) {
                    actionCollectionGroup(collection)
                }
            } else {
                val list = VideoListAdapter { video ->
                    onVideo(video, collection)
                }
                setupCollectionPagingSource(collection.id, list)
                CollectionRow(collection.title, list) { actionCollection(collection) }
            }
        })
    }

    private fun actionCollectionGroup(collection: Collection) {
        requireMainActivity().openCollectionFragment(collection, module)
    }

    private fun actionCollection(collection: Collection) {
        requireMainActivity().openCollection(collection, module)
    }

    private fun onVideo(video: Video, collection: Collection) {
        requireMainActivity().openVideo(video, module, collection)
    }

    /**
     * useCash is passed straight to VodProvider.getModule; collectLatest drops the handling of an
     * older emission when a newer one arrives.
     */
    private fun loadModule(useCash: Boolean) {
        b.loading.setLoadingVisible(true)
        // Tied to the view's lifecycle, so this collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            VodProvider.getModule(moduleId, useCash).collectLatest { response ->
                when (response) {
                    is State.Success -> {
                        b.loading.setLoadingVisible(false)
                        module = response.data
                        // A reloaded module may have fewer categories than the tab chosen before.
                        if (selectedTab > (module?.categories?.size ?: 0)) {
                            selectedTab = 0
                            // The header reads selectedPosition when it binds, so resetting it
                            // here makes the redrawn tabs show "All" as selected.
                            adapter?.selectedPosition = 0
                        }
                        // Every success restarts paging, so the header and rows reflect the newly
                        // loaded module.
                        refreshList()
                    }
                    is State.Loading -> {
                        b.loading.setLoadingVisible(response.loading)
                    }
                    is State.Error -> {
                        b.loading.setLoadingVisible(false)

                        // An expired token is refreshed first; the reload runs only if the view
                        // still exists when the refresh finishes.
                        if (ApiErrors.isTokenExpired(response.code)) {
                            UserSession.refreshToken(requireContext(), object : UserSession.SessionCallback {
                                override fun onError(e: APIError?) {
                                    requireBaseActivity().openLogin()
                                }
                                override fun onRefreshed() { if (binding != null) loadModule(false) }
                            })
                        } else if (ApiErrors.isUnauthorized(response.code)) {
                            requireBaseActivity().openLogin()
                        } else {
                            // The dialog title falls back to an empty string when the config or a
                            // module with this id is missing.
                            val title = VodProvider.getConfig()?.modules?.find { it.id == moduleId }?.title.orEmpty()
                            showMessageDialog(response.message, response.code, "Module $moduleId $title", "/module")
                        }
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Ensures the adapter exists, then replaces whatever list is being shown with a new Pager for
     * the current tab.
     */
    private fun refreshList() {

        initAdapter()

        // Only the latest list is collected: the previous collection stops before this one starts.
        listJob?.cancel()
        // Making the job a child of scope lets scope.cancelChildren() in onDestroyView reach it.
        val job = Job(scope)
        listJob = job
        lifecycleScope.launch {
            // scope is cancelled in onDestroyView, which stops this collection when the view goes away.
            withContext(Dispatchers.Main + job) {
                // load slices by page number rather than by params.loadSize; the "All" tab's size
                // of 3 matches the three rows per page there.
                val data = Pager(
                    PagingConfig(if (selectedTab == 0) 3 else VodProvider.PAGE_SIZE),
                    pagingSourceFactory = { initPagingSource(); pagingSource!! }
                ).flow
                // Each new PagingData from the Pager replaces the adapter's list; a tab change
                // starts a new Pager instead of a new PagingData here.
                data.collectLatest { result ->
                    adapter!!.submitData(result)
                }
            }
        }
    }

    /**
     * All four actions go to the same receiver.
     */
    private fun registerUpdateReceiver() {
        val filter = IntentFilter()
        filter.addAction("li.prostotv.Broadcast.VodConfigUpdated")
        filter.addAction("li.prostotv.Broadcast.UserChanged")
        filter.addAction("li.prostotv.Broadcast.UserUpdated")
        filter.addAction("li.prostotv.mob.Broadcast.AdultChanged")
        // Any of these broadcasts reloads the module. The receiver is registered here and
        // unregistered in onDestroyView.
        requireActivity().registerReceiver(updateReceiver, filter)
    }

    /**
     * Every received action, whatever it is, triggers a reload without cache.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.log("onReceiver " + intent?.action)
            loadModule(false)
        }
    }

    /**
     * The up button scrolls smoothly to the header at position 0.
     */
    private fun setupListeners() {
        b.buttonUp.setOnClickListener {
            b.grid.smoothScrollToPosition(0)
        }

        b.grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val gLM = gridLayoutManager
                val buttonUp = b.buttonUp
                // The button fades in only when findFirstVisibleItemPosition() exceeds 3. With no layout manager the value
                // counts as 0.
                if ((gLM?.findFirstVisibleItemPosition() ?: 0) > 3) {
                    buttonUp.fadeIn()
                } else {
                    buttonUp.fadeOut()
                }
            }
        })
    }

    /**
     * The layout's own spinner is stopped at once and the fragment's loading view shows progress
     * instead.
     */
    private fun setupSwipeRefresh() {
        b.swipeRefreshLayout.setOnRefreshListener {
            b.loading.setLoadingVisible(true)
            b.swipeRefreshLayout.isRefreshing = false
            loadModule(false)
        }
        // The pull distance needed is a third of the screen height, e.g. 800px on a 2400px-high
        // screen.
        b.swipeRefreshLayout.setDistanceToTriggerSync(resources.displayMetrics.heightPixels / 3)
    }

    /**
     * Pairs with registerUpdateReceiver; it is called from onDestroyView before binding is
     * cleared.
     */
    private fun unregisterUpdateReceiver() {
        requireActivity().unregisterReceiver(updateReceiver)
    }

    /**
     * A SupervisorJob, so one list job failing does not cancel the others or scope itself; it is
     * never completed, so it can parent jobs for the next view.
     */
    private val scope: CompletableJob = SupervisorJob()

    companion object {
        @JvmStatic
        fun newInstance(moduleId: Int): VodModuleFragment {
            val fragment = VodModuleFragment()
            fragment.moduleId = moduleId
            return fragment
        }
    }

    /**
     * Keys are 1-based page numbers; the lambdas supply the current tab, the module and a row
     * builder, so the source holds no module state of its own.
     */
    private class VodModulePagingSource(
        private val getDataType: () -> CategoryFilter,
        private val getModule: () -> Module,
        private val getRow: (id: Int) -> CollectionRow
    ) : PagingSource<Int, VodModuleItem>() {

        /**
         * load always returns a null prevKey, so this normally takes nextKey - 1: an anchor page
         * with nextKey 3 refreshes from page 2.
         */
        override fun getRefreshKey(state: PagingState<Int, VodModuleItem>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                val anchorPage = state.closestPageToPosition(anchorPosition)
                anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
            }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, VodModuleItem> {
            // A null key means the first load, which starts at page 1.
            val pageNum = params.key ?: 1

            Logger.log("load: pageNum $pageNum; params $params")

            val changes = mutableListOf<VodModuleItem>()
            // Only page 1 starts with the header, so the header appears once, at position 0, which
            // the span lookup makes full-width.
            if (pageNum == 1) {
                changes.add(VodModuleItem.Header(getModule()))
            }

            val dataType = getDataType()
            if (dataType is CategoryFilter.All) {
                // The "All" tab pages through the module's collections, a few rows per page
                val afterSize = 3
                getModule().collections?.let { list ->
                    var offset = if (pageNum > 0) (pageNum - 1) * afterSize else 0
                    var to = offset + afterSize
                    if (offset > list.size) offset = list.size
                    if (to > list.size) to = list.size
                    if (offset > to) offset = to
                    list.subList(offset, to).forEach { collection ->
                        changes.add(VodModuleItem.Row(collection.id, getRow(collection.id)))
                    }
                }
            } else {
                // The filter has only two subclasses, so this cast stands for the else branch.
                dataType as CategoryFilter.Category
                // The page number is passed unchanged to the provider; a null from getTimestamp()
                // adds no videos.
                val list = VodProvider.getVideosInCollection(
                    dataType.collection.id, pageNum
                )
                list.getTimestamp()?.forEach { video ->
                    changes.add(VodModuleItem.VideoItem(video))
                }
            }

            // Paging moves forward only. An empty page ends it, but page 1 always holds the
            // header, so at least a second page is requested.
            return LoadResult.Page(
                changes,
                null,
                if (changes.isEmpty()) null else pageNum + 1
            )
        }

    }

    /**
     * Produced by initPagingSource's first lambda from selectedTab; Category carries the category
     * chosen in the header tabs.
     */
    sealed class CategoryFilter {
        object All : CategoryFilter()
        data class Category(val collection: Collection) : CategoryFilter()
    }

    /**
     * The three callbacks come from the fragment; the adapter only tracks which tab the header
     * should show as selected.
     */
    private class VodModuleAdapter(
        private val onVideoClick: (Video) -> Unit,
        private val onDigestClick: (Video) -> Unit,
        private val onTabSelect: (Int) -> Unit
    ) : PagingDataAdapter<VodModuleItem, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<VodModuleItem>() {
            /**
             * Any two items of the same subtype count as the same item, so a changed header or row
             * is rebound in place rather than removed and reinserted.
             */
            override fun areItemsTheSame(oldItem: VodModuleItem, newItem: VodModuleItem): Boolean {
                return (oldItem is VodModuleItem.Header && newItem is VodModuleItem.Header) ||
                        (oldItem is VodModuleItem.Row && newItem is VodModuleItem.Row) ||
                        (oldItem is VodModuleItem.VideoItem && newItem is VodModuleItem.VideoItem)
            }

            /**
             * Headers match while they show the same module, so a reloaded module redraws its tabs.
             * Rows and videos must also share an id.
             */
            override fun areContentsTheSame(oldItem: VodModuleItem, newItem: VodModuleItem): Boolean {
                return (oldItem is VodModuleItem.Header && newItem is VodModuleItem.Header && oldItem.module == newItem.module) ||
                        (oldItem is VodModuleItem.Row && newItem is VodModuleItem.Row && oldItem.id == newItem.id) ||
                        (oldItem is VodModuleItem.VideoItem && newItem is VodModuleItem.VideoItem && oldItem.video.id == newItem.video.id)
            }
        }
    ) {
        // Updated by the header's tab listener and reset by loadModule; read each time the header
        // binds.
        var selectedPosition = 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HeaderViewHolder -> holder.apply {
                    val item = getItem(position) as VodModuleItem.Header
                    // The header is rebuilt from the module on every bind, with the stored tab
                    // selected.
                    bind(item.module, selectedPosition)
                }
                is CollectionRowViewHolder -> holder.apply {
                    val item = getItem(position) as VodModuleItem.Row
                    bind(item.row)
                }
                is VideoViewHolder -> holder.apply {
                    val item = getItem(position) as VodModuleItem.VideoItem
                    bind(item.video)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // The view types match getItemViewType: a null item that is not loaded yet maps to
                // 3 and gets a PlaceholderViewHolder.
                0 -> HeaderViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_vod_module_head, parent, false),
                    onDigestClick,
                    onTabSelect = { position ->
                        selectedPosition = position
                        onTabSelect(selectedPosition)
                    })
                1 -> CollectionRowViewHolder(parent)
                2 -> VideoViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_video_in_collection, parent, false),
                    onVideoClick)
                else -> PlaceholderViewHolder(parent)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (getItem(position)) {
                is VodModuleItem.Header -> 0
                is VodModuleItem.Row -> 1
                is VodModuleItem.VideoItem -> 2
                else -> 3
            }
        }

        private class HeaderViewHolder(
            itemView: View,
            private val onDigestClick: (Video) -> Unit,
            private val onTabSelect: (position: Int) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * Rebuilds the digests and tabs from scratch each time, because a recycled header may
             * hold an older module's tabs.
             */
            fun bind(module: Module, selectedPosition: Int) {
                val digestView = itemView.findViewById<WidgetPagerForDigest>(R.id.digests)
                // With no digests, the pager keeps whatever it showed before.
                module.digest?.let { digests ->
                    digestView.setDigests(digests) { video ->
                        onDigestClick(video)
                    }
                }

                itemView.findViewById<TabLayout>(R.id.tabs).apply {
                    // Listeners are cleared first and re-added last, so removing and re-adding
                    // tabs during a rebind never reports a selection back to the fragment.
                    this.clearOnTabSelectedListeners()
                    this.removeAllTabs()
                    val tabFirst = this.newTab()
                        .also { it.setText(itemView.context.getString(R.string.vod_category_all)) }
                    // The second argument marks the tab as selected when it is added, without
                    // notifying any listener.
                    this.addTab(tabFirst, selectedPosition == 0)

                    module.categories?.forEachIndexed { index, collection ->
                        val tab = this.newTab()
                            .also { tab -> tab.setText(collection.title) }
                        // Category index i sits at tab position i + 1, after "All".
                        this.addTab(tab, selectedPosition == index + 1)
                    }

                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab?) {}
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            tab?.let {
                                // Reports the raw tab position, in which 0 is "All".
                                onTabSelect(tab.position)
                            }
                        }
                        override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    })
                }
            }
        }
    }

    /**
     * One list item per grid position: the module header, a collection row keyed by its collection
     * id, or a single video.
     */
    sealed class VodModuleItem {
        data class Header(val module: Module) : VodModuleItem()
        data class Row(val id: Int, val row: CollectionRow) : VodModuleItem()
        data class VideoItem(val video: Video) : VodModuleItem()
    }
}
