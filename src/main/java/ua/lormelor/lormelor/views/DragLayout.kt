/*
 * Positions three children (video, full description and small description) and moves them between
 * an expanded state with a large video and a collapsed state with a mini video near the bottom and
 * a short description beside or below it. How far the layout is toward the mini state is a single
 * value: dragFraction, plus 1 when collapsed, clamped to 0..1. onTouchEvent sets dragFraction from
 * the finger, animateToFinish runs it to an end value, and applyDragFraction turns it into rects
 * that onLayout applies. onMeasure rebuilds the end-state rects whenever the size changes,
 * choosing portrait, phone-landscape or tablet-landscape geometry. onInterceptTouchEvent decides
 * which touches become drags and which go to the children.
 */
package ua.lormelor.lormelor.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut
import kotlin.math.absoluteValue
import logging.Logger
import app.network.DisplayUtils

class DragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * onExpanded and onCollapsed fire when an animation from animateToFinish ends; onHide is
     * called from hide when the view was visible.
     */
    interface InteractionListener {
        fun onHide()
        fun onExpanded()
        fun onCollapsed()
    }

    private enum class ScreenType { PORTRAIT, LANDSCAPE_MOB, LANDSCAPE_TAB }

    var interaction: InteractionListener? = null

    private var topMargin = 0
    private var bottomMargin = 0
    private var layoutWidth = 0
    private var layoutHeight = 0
    private var maxDragDistance = 0
    /**
     * Pixel position of the last ACTION_DOWN seen by onInterceptTouchEvent, and the Y of the
     * previous touch event.
     */
    private var downX = 0; private var downY = 0; private var lastY = 0

    /**
     * Offset from the settled state, positive toward the mini state; 0 at the settled state
     * itself, and reset to 0 when an animation ends.
     */
    private var dragFraction = 0f
    private var isDragging = false
    private var expanded = false

    /**
     * True only when expanded in either landscape type.
     */
    val inFullscreen get() = screenType != ScreenType.PORTRAIT && expanded

    val isHidden get() = visibility != View.VISIBLE
    val isExpanded get() = expanded
    val isCollapsed get() = !expanded
    val isShowing get() = visibility == View.VISIBLE

    /**
     * fullRect and miniVideoRect are the video's end positions; videoRect is its current position,
     * interpolated between them while dragging.
     */
    private val fullRect = Rect(0, 0, 0, 0)
    private val miniVideoRect = Rect(0, 0, 0, 0)
    private val dragRect = Rect(0, 0, 0, 0)
    private val videoRect = Rect(0, 0, 0, 0)
    private val fullDescRect = Rect(0, 0, 0, 0)
    private val smallDescRect = Rect(0, 0, 0, 0)
    /**
     * 120 dp strips at each side, rebuilt in applyParameters; touches there are left to the
     * children when expanded in landscape.
     */
    private var rightEdgeRect = Rect(0, 0, 0, 0)
    private var leftEdgeRect = Rect(0, 0, 0, 0)

    private var smallDescrHeight = 72.dpToPx
    private var tabletVideoHeight = 156.dpToPx
    private var tabletBottomBar = 56.dpToPx
    private var mobileSmallDescrWidth = 256.dpToPx

    /**
     * Direction of the last move, which decides at ACTION_UP whether the layout collapses or
     * expands.
     */
    private var lastMoveDown = true
    private val touchSlop = 16.dpToPx

    private var screenType = ScreenType.PORTRAIT

    /**
     * Replaced by every animateToFinish call; the initial empty animator is never started.
     */
    private var dragAnimator = ValueAnimator()

    /**
     * Children by index; each getter returns null when fewer children exist, so every use is
     * null-safe.
     */
    private val videoView get() = if (childCount > 0) getChildAt(0) else null
    private val fullDescView get() = if (childCount > 1) getChildAt(1) else null
    private val smallDescrView get() = if (childCount > 2) getChildAt(2) else null

    /**
     * Order matters: computeDragRect reads videoRect.bottom and layoutSmallDescription reads
     * miniVideoRect, both set by computeVideoRects.
     */
    private fun applyParameters() {
        Logger.log("applyParameters")
        computeVideoRects()
        computeDragRect()
        layoutSmallDescription()
        rightEdgeRect = Rect(layoutWidth - 120.dpToPx, 0, layoutWidth, layoutHeight)
        leftEdgeRect = Rect(0, 0, 120.dpToPx, layoutHeight)
    }

    private fun hideSmallDescription() {
        val smallHidden = smallDescrView == null || smallDescrView?.visibility != View.VISIBLE
        if (!smallHidden) {
            Logger.log("hideSmallDescription")
            smallDescrView?.visibility = View.GONE
        }
    }

    // Interpolates the video and description rects between the full and the mini state
    private fun applyDragFraction() {
        // Example: collapsed with dragFraction -0.3 gives 0.7; expanded with 1.4 clamps to 1.
        var fraction = dragFraction + (if (expanded) 0.0f else 1f)
        if (fraction < 0f) fraction = 0f; if (fraction > 1f) fraction = 1f
        // The small description fades in over the last fifth only: fraction 0.9 gives 0.5, and
        // anything below 0.8 gives 0.
        val descrFraction = if (fraction < 0.8) 0f else (fraction - 0.8f) / 0.2f
        videoRect.left = fullRect.left + ((miniVideoRect.left - fullRect.left) * fraction).toInt()
        videoRect.top = fullRect.top + ((miniVideoRect.top - fullRect.top) * fraction).toInt()
        // In portrait the right edge follows descrFraction, so the video keeps full width until
        // 0.8 and then narrows; in landscape it narrows from the start.
        videoRect.right = fullRect.right - ((fullRect.right - miniVideoRect.right) * if (screenType == ScreenType.PORTRAIT) descrFraction else fraction).toInt()
        videoRect.bottom = fullRect.bottom + ((miniVideoRect.bottom - fullRect.bottom) * fraction).toInt()
        fullDescRect.left = 0;
        fullDescRect.top = if (fraction < 1f) videoRect.bottom else videoRect.bottom
        fullDescRect.right = fullDescRect.right
        // The description's bottom rises by up to bottomMargin as it nears the mini state, while
        // its alpha falls linearly.
        fullDescRect.bottom = layoutHeight - (bottomMargin * fraction).toInt()
        fullDescView?.alpha = 1.0f - fraction
        smallDescrView?.alpha = descrFraction
        showSmallDescription()
        // Children are measured and placed in onLayout from these rects, so a relayout is what
        // moves them.
        requestLayout()
        setBackgroundColor(0)
        Logger.log("videoRect $videoRect")
    }

    private fun animateToFinish(collapse: Boolean) {
        Logger.log("moveToFinishState e $fullRect, c $miniVideoRect")
        // Cancelling a running animator also calls its onAnimationEnd, which commits that
        // animation's target state and resets dragFraction to 0 before the fraction below is read.
        dragAnimator.cancel()
        // Duration scales with the remaining distance; a collapse from 0.25 gives 300 ms.
        var fraction = dragFraction + (if (expanded) 0f else 1f)
        if (fraction < 0.0) fraction = 0.0f
        if (fraction > 1f) fraction = 1f
        val time = 400f * (if (collapse) 1 - fraction else fraction)
        // Ends at 1 or -1 so the clamped fraction reaches 1 or 0 from either settled state; when
        // already on the target side, the extra range stays clamped.
        dragAnimator = ValueAnimator.ofFloat(dragFraction, if (collapse) 1f else -1f)
                .apply { addUpdateListener { updateDragFraction(this@DragLayout, it) } }
                .apply {
                    duration = time.toLong()
                    interpolator = DecelerateInterpolator()
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            // expanded now holds the end state, so the offset is cleared and the
                            // clamped fraction stays where the animation left it.
                            expanded = !collapse
                            dragFraction = 0f
                            if (isCollapsed) {
                                interaction?.onCollapsed()
                            } else {
                                interaction?.onExpanded()
                            }

                            if (isExpanded) {
                                // Expanded: the small description is removed and the background
                                // turns opaque black. Collapsed: the background is transparent.
                                hideSmallDescription()
                                setBackgroundColor(Color.BLACK)
                            } else {
                                setBackgroundColor(Color.TRANSPARENT)
                            }
                        }
                        override fun onAnimationRepeat(animator: Animator) {}
                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationStart(animator: Animator) {}
                    })
                }
        dragAnimator.start()
    }

    private fun layoutChildren() {
        // Children are measured EXACTLY to their rects here rather than in onMeasure, so every
        // layout pass also resizes them.
        videoView?.measure(MeasureSpec.makeMeasureSpec(videoRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(videoRect.height(), MeasureSpec.EXACTLY))
        fullDescView?.measure(MeasureSpec.makeMeasureSpec(fullDescRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fullDescRect.height(), MeasureSpec.EXACTLY))
        videoView?.layout(videoRect.left, videoRect.top, videoRect.right, videoRect.bottom)
        fullDescView?.layout(fullDescRect.left, fullDescRect.top, fullDescRect.right, fullDescRect.bottom)
        smallDescrView?.measure(MeasureSpec.makeMeasureSpec(smallDescRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(smallDescRect.height(), MeasureSpec.EXACTLY))
        smallDescrView?.layout(smallDescRect.left, smallDescRect.top, smallDescRect.right, smallDescRect.bottom)
    }

    private fun computeDragRect() {
        when(screenType) {
            DragLayout.ScreenType.PORTRAIT -> {
                dragRect.left = 0
                // In portrait the drag area is everything below the video; in both landscape types
                // it is an empty rect.
                dragRect.top = videoRect.bottom
                dragRect.right = layoutWidth
                dragRect.bottom = layoutHeight
            }
            DragLayout.ScreenType.LANDSCAPE_MOB -> {
                dragRect.left = 0
                dragRect.top = 0
                dragRect.right = 0
                dragRect.bottom = 0
            }
            DragLayout.ScreenType.LANDSCAPE_TAB -> {
                dragRect.left = 0
                dragRect.top = 0
                dragRect.right = 0
                dragRect.bottom = 0
            }
        }
        // When collapsed, the full description becomes a zero-height strip at the bottom edge.
        fullDescRect.left = if (expanded) dragRect.left else 0
        fullDescRect.top = if (expanded) dragRect.top else layoutHeight
        fullDescRect.right = if (expanded) dragRect.right else layoutWidth
        fullDescRect.bottom = if (expanded) dragRect.bottom else layoutHeight
    }

    private fun updateScreenType() {
        // Height greater than width is portrait. Otherwise a shorter side under 700 dp is a phone
        // and anything larger is a tablet. A square counts as landscape.
        screenType = if (layoutHeight > layoutWidth) ScreenType.PORTRAIT
        else if (DisplayUtils.pxToDp(context, minOf(layoutWidth, layoutHeight)) < 700) ScreenType.LANDSCAPE_MOB else ScreenType.LANDSCAPE_TAB
        Logger.log("setScreenType $screenType")
    }

    private fun layoutSmallDescription() {
        when(screenType) {
            DragLayout.ScreenType.PORTRAIT -> {
                // Portrait: beside the mini video, running to the right edge at the same height.
                smallDescRect.left = miniVideoRect.width()
                smallDescRect.top = miniVideoRect.top
                smallDescRect.right = layoutWidth
                smallDescRect.bottom = miniVideoRect.bottom
            }
            DragLayout.ScreenType.LANDSCAPE_MOB -> {
                // Phone landscape: a fixed-width box in the bottom-right corner that starts where
                // the mini video ends.
                smallDescRect.left = layoutWidth - mobileSmallDescrWidth
                smallDescRect.top = layoutHeight - bottomMargin - smallDescrHeight
                smallDescRect.right = layoutWidth
                smallDescRect.bottom = layoutHeight - bottomMargin
            }
            DragLayout.ScreenType.LANDSCAPE_TAB -> {
                // Tablet landscape: below the mini video, down to the bottom margin.
                smallDescRect.left = miniVideoRect.left
                smallDescRect.top = miniVideoRect.bottom
                smallDescRect.right = layoutWidth
                smallDescRect.bottom = layoutHeight - bottomMargin
            }
        }
        smallDescrView?.layout(smallDescRect.left, smallDescRect.top, smallDescRect.right, smallDescRect.bottom)
        // Hidden by alpha while expanded; applyDragFraction fades it back in during a collapse.
        smallDescrView?.alpha = if (expanded) 0.0f else 1.0f
    }

    private fun computeVideoRects() {
        when(screenType) {
            DragLayout.ScreenType.PORTRAIT -> {
                fullRect.left = 0
                fullRect.top = topMargin
                fullRect.right = layoutWidth
                // 16:9 below the top margin: a width of 1080 gives a height of 607.
                fullRect.bottom = topMargin + (.5625 * layoutWidth.toFloat()).toInt()
                miniVideoRect.left = 0
                miniVideoRect.top = layoutHeight - smallDescrHeight - bottomMargin
                // Mini video width is 1.77 times its height, anchored at the left edge.
                miniVideoRect.right = (1.77 * smallDescrHeight.toFloat()).toInt()
                miniVideoRect.bottom = layoutHeight - bottomMargin
            }
            DragLayout.ScreenType.LANDSCAPE_MOB -> {
                fullRect.left = 0
                fullRect.top = 0
                fullRect.right = layoutWidth
                fullRect.bottom = layoutHeight
                // Phone landscape: the mini video sits just left of the small-description box.
                miniVideoRect.left = layoutWidth - (smallDescrHeight * 1.77f).toInt() - mobileSmallDescrWidth
                miniVideoRect.top = layoutHeight - bottomMargin - smallDescrHeight
                miniVideoRect.right = layoutWidth - mobileSmallDescrWidth
                miniVideoRect.bottom = layoutHeight - bottomMargin
            }
            DragLayout.ScreenType.LANDSCAPE_TAB -> {
                fullRect.left = 0
                fullRect.top = 0
                fullRect.right = layoutWidth
                fullRect.bottom = layoutHeight
                // Tablet landscape: the mini video sits at the right edge, above the tablet bottom
                // bar and the margin.
                miniVideoRect.left = layoutWidth - (tabletVideoHeight * 1.77f).toInt()
                miniVideoRect.top = layoutHeight - tabletVideoHeight - tabletBottomBar - bottomMargin
                miniVideoRect.right = layoutWidth
                miniVideoRect.bottom = layoutHeight - tabletBottomBar - bottomMargin
            }
        }
        // Snaps videoRect to the settled state; a drag in progress takes effect again only at the
        // next applyDragFraction.
        if (expanded) {
            videoRect.left = fullRect.left
            videoRect.top = fullRect.top
            videoRect.right = fullRect.right
            videoRect.bottom = fullRect.bottom
        } else {
            videoRect.left = miniVideoRect.left
            videoRect.top = miniVideoRect.top
            videoRect.right = miniVideoRect.right
            videoRect.bottom = miniVideoRect.bottom
        }
    }

    private fun showSmallDescription() {
        val smallVisible = smallDescrView?.visibility == View.VISIBLE
        if (!smallVisible) {
            Logger.log("showSmallDescription")
            smallDescrView?.visibility = View.VISIBLE
        }
    }

    fun hide() {
        // Does nothing unless the visibility is VISIBLE, so onHide is not repeated for a layout
        // that is already hidden.
        if (visibility == View.VISIBLE) {
            fadeOut(this)
            interaction?.onHide()
        }
    }

    fun maximize() {
        Logger.log("maximize")
        when {
            // Hidden: fades in and animates to full from an offset of 0.2. If it is also
            // collapsed, 1.2 clamps to 1, so the run lasts 400 ms. Collapsed: animates from the
            // settled mini state. Visible and expanded: nothing happens.
            visibility != View.VISIBLE -> {
                fadeIn(this, 100)
                dragFraction = .2f
                animateToFinish(false)
            }
            !expanded -> {
                dragFraction = 0f
                animateToFinish(false)
            }
        }
    }

    fun minimize() {
        Logger.log("minimize")
        // Only an expanded layout animates down.
        if (expanded) {
            animateToFinish(true)
        }
    }


    override fun onDetachedFromWindow() {
        // Stops the update listener from calling applyDragFraction and requestLayout after the
        // view is detached.
        dragAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            Logger.log("onInterceptTouchEvent event == null")
            return false
        }
        val x = ev.x.toInt(); val y = ev.y.toInt()
        // While expanded, these touches are left to the children: in the full description, in the
        // side strips in landscape, or after a horizontal move beyond touchSlop.
        if(expanded && fullDescRect.contains(x, y)) {
            Logger.log("onInterceptTouchEvent 1")
            return false
        } else if (expanded && screenType != ScreenType.PORTRAIT && (leftEdgeRect.contains(x, y) || rightEdgeRect.contains(x, y))) {
            Logger.log("onInterceptTouchEvent 2")
            return false
        } else if (expanded && Math.abs(downX - x) > touchSlop && ev?.action != MotionEvent.ACTION_DOWN){
            Logger.log("onInterceptTouchEvent 3")
            return false
        } else {
            val intercepted = when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = x; downY = y
                    // A drag may start on the video, or on the small description when collapsed,
                    // but never while an animation runs.
                    isDragging = (videoRect.contains(x, y) || (!expanded && smallDescRect.contains(x, y))) && (!dragAnimator.isStarted)
                    // Only a touch on the mini video is taken at once, so its later events, taps
                    // included, reach onTouchEvent. Other drags are taken once a vertical move
                    // passes touchSlop.
                    !expanded && videoRect.contains(x, y) && !dragAnimator.isStarted
                }
                MotionEvent.ACTION_MOVE -> {
                    Math.abs(y - downY) > touchSlop && isDragging
                }
                else -> false
            }
            Logger.log("onInterceptTouchEvent $intercepted")
            return intercepted
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChildren()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec); val h = MeasureSpec.getSize(heightMeasureSpec)
        // Rects are rebuilt only when the size changes, so repeated measures with the same specs
        // skip the recomputation.
        if (w != layoutWidth || h != layoutHeight) {
            layoutWidth = w
            layoutHeight = h
            updateScreenType()
            // Example: height 1800 with smallDescrHeight 200 px gives 1200, so a 600 px drag
            // changes the fraction by 0.5.
            maxDragDistance = ((layoutHeight - smallDescrHeight).toFloat() * .75).toInt()
            applyParameters()
        }
        // super sets this view's own measured size; children are measured later in layoutChildren.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val y = event?.y?.toInt() ?: 0
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    // Measured from the down point, so dragging up while collapsed gives a
                    // negative value that moves toward full.
                    dragFraction = (y - downY).toFloat() / maxDragDistance
                    applyDragFraction()
                }
                lastMoveDown = y > lastY
                lastY = y
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    // A move under 5 px counts as a tap and expands. Otherwise the direction of
                    // the last move decides: down collapses, up expands.
                    if ((y - downY).absoluteValue < 5) {
                        animateToFinish(false)
                    } else {
                        animateToFinish(lastMoveDown)
                    }
                }
            }
        }
        lastY = y
        // Events are consumed only while a drag is active.
        return isDragging
    }

    fun setMargin(top: Int, bottom: Int) {
        // Same margins: nothing to recompute.
        if (bottomMargin == bottom && topMargin == top) return
        topMargin = top
        bottomMargin = bottom
        Logger.log("top $topMargin bottom $bottomMargin")
        applyParameters()
        // Children are placed at once from the new rects, and requestLayout follows for a full
        // pass.
        layoutChildren()
        requestLayout()
    }

    companion object {

        /**
         * Shared update listener. The animator comes from ofFloat, so animatedValue is a Float,
         * and it becomes the new dragFraction.
         */
        private fun updateDragFraction(dragLayout: DragLayout, animator: ValueAnimator) {
            dragLayout.dragFraction = animator.animatedValue as Float
            dragLayout.applyDragFraction()
        }

    }

}
