/*
 * Drives the header at the top of a main list: a banner pager that advances on its own, a
 * horizontal row of top channels and a horizontal strip of channel categories, filled from
 * ChannelManager and TopBannersManager. The constructor wires all three, and callers refresh them
 * later through updateTopPrograms, updateTopChannels and setCategory. Banner auto-scroll is a
 * chain on a main-thread handler: each page selection schedules the next advance, while detach and
 * unbind clear it and attach restarts it. Banner paging runs in a coroutine tied to job, which is
 * replaced on each banner refresh and cancelled by unbind.
 */
package ua.lormelor.lormelor.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.media.hide
import app.media.show
import app.pagination.TopBannerPagingSource
import app.ui.binding.MainListHeaderBinding
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ua.lormelor.common.models.ChannelCategory
import ua.lormelor.common.models.TopBanner
import vod.provider.ChannelManager
import vod.provider.TopBannersManager
import decoration.SpaceItemDecoration

class HeaderViewHolder(
    private val binding: MainListHeaderBinding,
    fragmentManager: FragmentManager,
    private val context: Context,
    private val clickListener: MainListAdapter.ChannelActionListener,
    private val categoryClickListener: ChannelCategoryAdapter.OnCategoryClickListener
) : RecyclerView.ViewHolder(binding.root) {

    private var bannerAdapter: TopBannerAdapter? = null
    private var topChannelsAdapter: TopChannelsListAdapter? = null
    private var categoryAdapter: ChannelCategoryAdapter? = null
    /**
     * Stays null until setCategory is called; until then refreshCategories returns without
     * submitting any list.
     */
    private var selectedCategory: ChannelCategory? = null

    /**
     * Parent of the banner paging coroutine; cancelling it stops the current collection, and
     * updateTopPrograms swaps in a fresh one each time.
     */
    private var job = SupervisorJob()
    /**
     * Every pending banner advance is posted here, so removeCallbacksAndMessages(null) cancels all
     * of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoScrollDelay = 3000L
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    init {
        binding.topChannels.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.topChannels.addItemDecoration(SpaceItemDecoration(30))
        updateTopPrograms()
        // setupCategories creates categoryAdapter before its own refreshCategories call, which
        // dereferences the adapter with !!.
        setupCategories()
        initScrollListeners()

        // Stop the banner auto-scroll once the pager leaves the window
        val view = binding.viewPager
        // Both branches register the same listener; when the pager is not yet attached, any
        // pending advance is cleared first.
        if (!ViewCompat.isAttachedToWindow(view)) {
            handler.removeCallbacksAndMessages(null)
            view.addOnAttachStateChangeListener(AttachStateListener(this))
        } else {
            view.addOnAttachStateChangeListener(AttachStateListener(this))
        }

        // Each selection, from a swipe or from scrollToNextPage, reschedules the next advance, so
        // the pager moves on one page every 3000 ms for as long as selections keep firing.
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                onUserPageChange()
            }
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    /**
     * Call when the holder leaves use: it clears pending advances, cancels banner paging and
     * unregisters the page callback, logging and swallowing any failure to unregister.
     */
    fun unbind() {
        Logger.log("cancel")
        handler.removeCallbacksAndMessages(null)
        job.cancel()
        pageChangeCallback?.let {
            try {
                binding.viewPager.unregisterOnPageChangeCallback(it)
            } catch (e: Exception) {
                Logger.logException(e)
                e.printStackTrace()
            }
        }
    }

    fun resetScroll() {
        binding.viewPager.setCurrentItem(0)
        binding.topChannels.scrollToPosition(0)
    }

    fun setCategory(category: ChannelCategory) {
        selectedCategory = category
        refreshCategories()
    }

    /**
     * Returns early when there are no non-empty categories or no selected category. indexOf uses
     * equality, so a selected category missing from the list gives -1 and no scroll; posting the
     * scroll lets the new list be laid out first.
     */
    fun refreshCategories() {
        val categories =
            ChannelManager.getNonEmptyCategories(context).takeIf { it.isNotEmpty() }
                ?: return
        if (selectedCategory == null) return

        categoryAdapter!!.submitList(categories)
        categoryAdapter!!.setSelectedCategory(selectedCategory!!)
        val position = categories.indexOf(selectedCategory!!)
        if (position >= 0) {
            binding.categories.post {
                scrollCategoryTo(position)
            }
        }
    }

    /**
     * A null or empty list hides the row and its label and drops the adapter, so the next
     * non-empty call builds a new one. Otherwise the adapter is created once and then refilled
     * with setChannels and a full notifyDataSetChanged.
     */
    fun updateTopChannels() {
        val topChannels = ChannelManager.getTopChannels()
        Logger.log("updateTopChannels ${topChannels?.size}")
        if (topChannels.isNullOrEmpty()) {
            binding.topChannels.hide()
            binding.onlineChannelRating.hide()

            topChannelsAdapter = null
            return
        }

        if (topChannelsAdapter == null) {
            topChannelsAdapter = TopChannelsListAdapter(context, topChannels, clickListener)
            binding.topChannels.adapter = topChannelsAdapter
        }

        binding.topChannels.show()
        binding.onlineChannelRating.show()

        topChannelsAdapter!!.setChannels(topChannels)
        topChannelsAdapter!!.notifyDataSetChanged()
    }

    /**
     * Pending advances are cleared first, and with no banners the pager is only hidden. Otherwise
     * the adapter is reused, the old job is cancelled so its collector stops, and a new Pager is
     * collected on the main thread with a page size equal to the banner count, e.g. 5 banners give
     * pageSize 5. collectLatest cancels an unfinished submitData when newer paging data arrives.
     */
    fun updateTopPrograms() {
        Logger.log("updateTopPrograms")
        handler.removeCallbacksAndMessages(null)
        val banners: List<TopBanner>? = TopBannersManager.getBannerList()
        if (banners.isNullOrEmpty()) {
            binding.viewPager.hide()
            return
        } else {

            if (bannerAdapter == null) {
                bannerAdapter = TopBannerAdapter(clickListener)
            }
            binding.viewPager.adapter = bannerAdapter
            job.cancel()
            job = SupervisorJob()
            CoroutineScope(Dispatchers.Main + job).launch {
                val pager = Pager(PagingConfig(pageSize = banners.size)) {
                    TopBannerPagingSource(banners)
                }
                pager.flow.collectLatest { pagingData ->
                    bannerAdapter?.submitData(pagingData)
                }
            }
            binding.viewPager.show()
        }
    }

    fun onAppear() {}

    fun onDisappear() {}

    private fun setupCategories() {
        val layoutManager = CenterLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding.categories.layoutManager = layoutManager

        categoryAdapter = ChannelCategoryAdapter(categoryClickListener)
        binding.categories.adapter = categoryAdapter
        refreshCategories()
    }

    private fun initScrollListeners() {
        binding.buttonLeft.setOnClickListener {
            onScrollToTopClick(it)
        }

        binding.topChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = binding.topChannels.layoutManager as LinearLayoutManager? ?: return
                val firstItem = layoutManager.findFirstVisibleItemPosition()

                // The jump-back button shows only once the first visible channel is past position
                // 10: position 11 shows it, position 10 hides it.
                binding.buttonLeft.visibility = if (firstItem > 10) View.VISIBLE else View.GONE
            }
        })
    }

    private fun onScrollToTopClick(view: View) {
        binding.topChannels.smoothScrollToPosition(0)
    }

    private fun scrollCategoryTo(index: Int) {
        binding.categories.smoothScrollToPosition(index)
    }

    private fun onUserPageChange() {
        restartAutoScroll()
    }

    // Schedules the banner pager to advance to the next page after a delay
    private fun restartAutoScroll() {
        // Clearing first keeps at most one advance pending, so repeated selections only push the
        // deadline back.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ scrollToNextPage() }, autoScrollDelay)
    }

    private fun scrollToNextPage() {
        // When the pager is detached or has no pages, the step is skipped and nothing is
        // rescheduled, so the chain stops until a page change or attach restarts it.
        if (!binding.viewPager.isAttachedToWindow || binding.viewPager.childCount <= 0) return

        val nextItem = binding.viewPager.currentItem + 1
        binding.viewPager.setCurrentItem(nextItem, true)
    }

    /**
     * Clears the holder's pending advances on each detach and restarts them on attach.
     */
    class AttachStateListener(
        private val holder: HeaderViewHolder
    ) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            holder.restartAutoScroll()
        }

        override fun onViewDetachedFromWindow(v: View) {
            holder.handler.removeCallbacksAndMessages(null)
        }
    }
}
