/*
 * Auto-scrolling banner carousel that pages through videos with ViewPager2 and shows the selected
 * video's title, rating, genre and age label. setDigests feeds the list into a PagingDataAdapter
 * through a Pager flow, collected in a coroutine tied to job. It then starts the timer and binds
 * the first item. A main-thread handler advances one page every three seconds and wraps to the
 * start. The page-change callback restarts that timer when scrolling goes idle and stops it while
 * the user drags. Attaching re-registers the callback and timer when an adapter exists, and
 * detaching clears the handler, job and callback.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import logging.Logger
import app.media.fadeOut
import app.media.hide
import app.media.loadImage
import app.media.show
import app.pagination.DigestPagingSource
import app.ui.binding.DigestPagerBinding
import com.utg.prostotv.mobile.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ua.lormelor.common.models.vod.Video

class WidgetPagerForDigest @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = DigestPagerBinding.inflate(LayoutInflater.from(context), this)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Replaced on every non-empty setDigests, so cancelling it stops only the paging collection
     * for the previous list.
     */
    private var job = SupervisorJob()

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var videos: List<Video>? = null
    /**
     * Last selected page, kept so initPager can restore it without animation after the view is
     * re-attached.
     */
    private var currentPage = 0

    private class DigestAdapter(private val onDigestClicked: (Video) -> Unit) : PagingDataAdapter<Video, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Video>() {
        override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean {
            // Equal ids also count as equal contents, so DiffUtil does not rebind an item whose id
            // stays the same.
            return oldItem.id == newItem.id
        }
    }) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val digest = getItem(position)
            if (digest != null) {
                (holder as DigestViewHolder).bind(digest)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_digest, parent, false)
            return DigestViewHolder(view, onDigestClicked)
        }

        private class DigestViewHolder(itemView: View, private val onDigestClicked: (Video) -> Unit) : RecyclerView.ViewHolder(itemView) {
            fun bind(digest: Video) {
                // The listener is reset on each bind because the holder is reused for other
                // videos.
                itemView.setOnClickListener { _ -> onDigestClicked.invoke(digest) }
                val image = itemView.findViewById<ImageView>(R.id.image)
                image.loadImage(digest.image?.fullscreen ?: digest.poster ?: "")
            }
        }
    }

    private fun hideGroup() = binding.group.hide()

    private fun initPager() {
        // The guard keeps a single callback registered. onDetachedFromWindow unregisters it and
        // sets it to null, so the next call registers a fresh one.
        if (pageChangeCallback == null) {
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> restartAutoScrollTimer()
                        // Drops the pending advance so the timer does not move the page under the
                        // user's finger.
                        ViewPager2.SCROLL_STATE_DRAGGING -> handler.removeCallbacksAndMessages(null)
                    }
                }

                override fun onPageSelected(position: Int) {
                    currentPage = position

                    bindVideo(position)
                    Logger.log("onPageSelected $position")
                }
            }

            binding.pager.registerOnPageChangeCallback(pageChangeCallback!!)
        }

        binding.pager.setCurrentItem(currentPage, false)
    }

    private fun advanceToNextPage() {
        val nextItem = binding.pager.currentItem + 1

        val lastItem = (binding.pager.adapter!!.itemCount - 1)

        // Wraps around: with 4 items, current item 3 gives nextItem 4, which exceeds lastItem 3,
        // so the pager goes back to 0.
        val newPosition = if (nextItem > lastItem)
            0
        else
            nextItem

        binding.pager.setCurrentItem(newPosition, true)
    }

    private fun restartAutoScrollTimer() {
        if (binding.pager.adapter == null)
            return

        // Clearing everything first leaves at most one pending advance, since this handler posts
        // nothing else.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            advanceToNextPage()
        }, 3000)
    }


    private fun bindVideo(position: Int) {
        // wrap the page position into the bounds of the video list
        val index = position % (videos?.size ?: 1)
        // With no videos set, the divisor is 1 and getOrNull on null yields null, so the info
        // group is hidden. Example: 5 videos and position 7 give index 2.
        val video = videos?.getOrNull(index) ?: run {
            hideGroup()
            return
        }

        binding.title.text = video.title

        // A rating of "0" is treated like a missing one and hides the icon, the value and the
        // divider.
        if (video.imdbRating.isNotEmpty() && video.imdbRating != "0") {
            binding.imdbIcon.show()
            binding.imdb.show()
            binding.divider.show()
            binding.imdb.text = video.imdbRating
        } else {
            binding.imdbIcon.hide()
            binding.imdb.hide()
            binding.divider.hide()
        }

        binding.genre.text = video.genre

        if (video.age.isEmpty()) {
            binding.age.hide()
        } else {
            binding.age.show()
            binding.age.text = video.age
        }

        binding.group.show()
    }

    private fun showShimmer() {
        Logger.log("startShimmer")
        binding.shimmer.show()
        hideGroup()
    }

    private fun hideShimmer() {
        Logger.log("stopShimmer")
        binding.shimmer.fadeOut()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (binding.pager.adapter != null) {
            initPager()
            restartAutoScrollTimer()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the auto-scroll timer and cancels the coroutine collecting paging data while the
        // view is off screen.
        handler.removeCallbacksAndMessages(null)
        job.cancel()
        pageChangeCallback?.let {
            binding.pager.unregisterOnPageChangeCallback(it)
        }
        pageChangeCallback = null
        super.onDetachedFromWindow()
    }

    fun setDigests(digests: List<Video>, onDigestClicked: (Video) -> Unit) {
        Logger.log("setDigests ${digests.size}")

        // An empty list keeps the previous adapter and videos and only shows the shimmer
        // placeholder.
        if (digests.isNotEmpty()) {
            videos = digests
            val adapter = DigestAdapter(onDigestClicked)

            job.cancel()
            job = SupervisorJob()

            CoroutineScope(Dispatchers.Main + job).launch {
                // Page size equals the list length, so the whole list fits in one page.
                // collectLatest abandons an older emission when a newer one arrives.
                Pager(
                        // Configure how data is loaded by passing additional properties to
                        // PagingConfig, such as prefetchDistance.
                        PagingConfig(pageSize = digests.size),
                        pagingSourceFactory = { DigestPagingSource(digests) }
                ).flow.collectLatest {
                    adapter.submitData(it)
                }
            }
            // The collector runs later on the main dispatcher, so items reach the adapter after
            // this assignment.
            binding.pager.adapter = adapter

            hideShimmer()

            restartAutoScrollTimer()
            bindVideo(0)
        } else {
            showShimmer()
        }

        initPager()
    }
}
