/*
 * Binds one GridRow into an inflated row layout made of a horizontal RecyclerView, a header and a
 * back-to-start button, plus progress, error and shimmer views for paging adapters. Before
 * attaching new ones, bind removes the scroll listener and load-state listener it attached last
 * time, so a recycled holder reacts only to its current row. The scroll listener tracks whether
 * the list rests at its right edge. The load-state listener records the refresh and append states
 * in shared fields. Both listeners then call updatePagingViewsNow, which shows the refresh spinner
 * or error only while the list is at that edge.
 */
package grid

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.utg.prostotv.mobile.R

import app.media.fadeIn
import app.media.fadeOut
import app.media.hide
import app.media.show

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter

import app.network.DisplayUtils

import ua.lormelor.lormelor.adapters.ChannelAdapter
import ua.lormelor.lormelor.grid.RowLayoutManager

class GridRowViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.grid_row, parent, false)
    ) {

    /**
     * True only when scrolling is idle and the list cannot scroll further right; the scroll
     * listener sets it.
     */
    private var atEnd = false
    /**
     * loading and hasError mirror the refresh load state written by the load-state listener.
     */
    private var loading = false
    private var hasError = false
    private var progressBar: ProgressBar? = null
    private var pagingError: ImageView? = null
    private var pagingErrorMessage: TextView? = null
    /**
     * appendLoading and endReached mirror the append state; while either is true, header clicks
     * are ignored and the head icon is hidden.
     */
    private var appendLoading = false
    private var endReached = false
    /**
     * The refresh error message, cut to 20 characters plus an ellipsis; updatePagingViewsNow
     * empties it after showing it.
     */
    private var errorText = ""
    /**
     * Main-thread handler that schedules the error message fade-out; its pending callbacks are
     * cleared before each new message.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This listener, the paging adapter and the load-state listener are kept so the next bind can
     * detach them.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var pagingAdapter: PagingDataAdapter<*, *>? = null
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null

    fun bind(row: GridRow) {
        val buttonLeft = itemView.findViewById<ImageView>(R.id.button_left)
        // For ChannelAdapter rows, the back button's top margin is set to 42 dp, converted to
        // pixels, inside a runnable posted to the button.
        if (row.adapter is ChannelAdapter) {
            buttonLeft.post {
                val lp = buttonLeft.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = DisplayUtils.dpToPx(itemView.context, 42)
                buttonLeft.layoutParams = lp
            }
        }

        itemView.findViewById<TextView>(R.id.head_name).text = row.head

        val rowRecycler: RecyclerView = itemView.findViewById(R.id.row)
        rowRecycler.layoutManager = RowLayoutManager(itemView.context)
        rowRecycler.adapter = row.adapter
        // Removing the old listener first stops a recycled holder from stacking listeners on the
        // same RecyclerView.
        scrollListener?.let { rowRecycler.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Example: scrolling settles on the last item, so canScrollHorizontally(1) is
                // false and the state is IDLE, and atEnd becomes true; the next drag makes it
                // false. Views refresh only when the value flips.
                val newState = !recyclerView.canScrollHorizontally(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                if (newState != atEnd) {
                    atEnd = newState
                    updatePagingViewsNow()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                (rowRecycler.layoutManager as LinearLayoutManager? ?: return).run {
                    val firstVisibleItemIndex = findFirstCompletelyVisibleItemPosition()
                    buttonLeft.visibility = when {
                        // Index 11 shows the button and 10 hides it; -1, meaning no fully visible
                        // item, also hides it.
                        firstVisibleItemIndex > 10 -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }
        }.also { rowRecycler.addOnScrollListener(it) }
        buttonLeft.setOnClickListener {
            rowRecycler.smoothScrollToPosition(0)
        }

        itemView.findViewById<LinearLayout>(R.id.head).setOnClickListener {
            // Header clicks do nothing while an append is loading or has failed.
            if (appendLoading || endReached) return@setOnClickListener
            row.onClickHeader?.invoke()
        }

        val headIcon = itemView.findViewById<ImageView>(R.id.head_icon)
        // Without a header action the icon is made fully transparent but still takes up its space.
        if (row.onClickHeader == null) headIcon.alpha = 0f

        // These views are kept in fields so updatePagingViewsNow can reach them outside bind.
        progressBar = itemView.findViewById(R.id.pagin_loading)
        pagingError = itemView.findViewById(R.id.paging_error)
        pagingErrorMessage = itemView.findViewById(R.id.paging_error_message)
        val shimmerFrame = itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)
        val errorTextView: TextView =  itemView.findViewById(R.id.error)
        /**
         * PAGING
         */
        loadStateListener?.let { pagingAdapter?.removeLoadStateListener(it) }
        // The old listener has just been detached from the old paging adapter; clearing both
        // fields means a non-paging row keeps no link to them.
        loadStateListener = null
        pagingAdapter = null
        if (row.adapter is PagingDataAdapter<*, *>) {
            // Tapping the error icon asks the paging adapter to retry its failed load.
            pagingError?.setOnClickListener {
                row.adapter.retry()
            }
            // The refresh state sets the spinner and error flags; for example, a 25-character
            // error message becomes its first 20 characters plus "...". The append state drives
            // the shimmer, the end-of-list error text and the head icon.
            val listener: (CombinedLoadStates) -> Unit = { loadStates ->
                val state = loadStates.refresh
                loading = state is LoadState.Loading
                hasError = state is LoadState.Error
                errorText = (state as? LoadState.Error)?.error?.message ?: ""
                if (errorText.length > 20) errorText = errorText.subSequence(0,20).toString() + "..."
                updatePagingViewsNow()

                appendLoading = loadStates.append is LoadState.Loading
                if (appendLoading) {
                    shimmerFrame.show()
                    shimmerFrame.startShimmer()
                } else {
                    shimmerFrame.hide()
                    shimmerFrame.stopShimmer()
                }
                endReached = loadStates.append is LoadState.Error
                errorTextView.visibility = if (endReached) View.VISIBLE else View.GONE

                headIcon.visibility = if (appendLoading || endReached) View.GONE else View.VISIBLE
            }
            // Registering the listener also records it and the adapter, so a later bind can remove
            // it.
            row.adapter.addLoadStateListener(listener)
            pagingAdapter = row.adapter
            loadStateListener = listener
        }
    }

    /**
     * Shared by both listeners. The spinner and error icon appear only while the list rests at its
     * end; for example, loading true with atEnd false keeps the spinner hidden.
     */
    private fun updatePagingViewsNow() {
        progressBar?.visibility = if (atEnd && loading) View.VISIBLE else View.GONE
        pagingError?.visibility = if (atEnd && hasError) View.VISIBLE else View.GONE

        // A pending message is shown only at the end: earlier fade-outs are cancelled, the message
        // fades in, and it fades out after 1000 ms.
        if (errorText.isNotEmpty() && atEnd) {
            handler.removeCallbacksAndMessages(null)
            pagingErrorMessage?.let {
                it.text = "${pagingErrorMessage?.context?.getString(R.string.error)} ($errorText)"
            }
            pagingErrorMessage?.fadeIn()
            handler.postDelayed({
                pagingErrorMessage?.fadeOut()
            }, 1000)
            // Emptying the text keeps the message from showing again until the load-state listener
            // writes a new one.
            errorText = ""
        }
    }
}
