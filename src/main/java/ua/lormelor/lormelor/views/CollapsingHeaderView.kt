/*
 * A vertical LinearLayout with two children whose first child, the header, shrinks or grows as a
 * finger drags over the view. onLayout fixes the header's height on the first pass and records it
 * as the upper bound. onInterceptTouchEvent then resizes the header from the down position, and
 * requestDisallowInterceptTouchEvent keeps children from switching that off. Interception itself
 * is left to LinearLayout's default, so the children still receive the gesture while the header
 * tracks the finger.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import logging.Logger

class CollapsingHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * -1 until the first layout; after that, the header's natural height in pixels and the upper
     * clamp for resizing.
     */
    private var maxHeaderHeight = -1
    /**
     * Finger Y and header height are captured at ACTION_DOWN, and each move computes the new
     * height from them rather than from the previous move.
     */
    private var dragStartY = 0f
    private var headerStartHeight = 0
    /**
     * Always the first child; onMeasure requires two children, so it exists once the view has been
     * measured.
     */
    private val header : View get() = getChildAt(0)

    init {
        orientation = VERTICAL
        val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onDown(event: MotionEvent): Boolean {
                Logger.log("onDown")
                dragStartY = event.y
                return super.onDown(event)
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                Logger.log("onFling: velocityy " + velocityY)
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                Logger.log("onScroll: e1Y ${e1.y} e2Y ${e2.y}")

                val goingUp = e2.y < dragStartY
                val goingDown = e2.y > dragStartY
                val delta = e2.y - dragStartY
                var hH = (headerStartHeight + delta).toInt()

                if (hH < 0) hH = 0 else if (hH > maxHeaderHeight) hH = maxHeaderHeight

                if (hH != header.height) {
                    header.layoutParams = header.layoutParams.apply { height = hH }
                }
                return (hH > 0 && goingUp) || (hH < maxHeaderHeight && goingDown)
            }

        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val superInterceptedEvent = when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = ev.y
                headerStartHeight = header.height
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val goingUp = ev.y < dragStartY
                val goingDown = ev.y > dragStartY
                val delta = ev.y - dragStartY
                // Example: the header is 200 px at down and the max is 300. A finger 80 px higher
                // gives 120; 150 px lower gives 350, which is clamped to 300.
                var hH = (headerStartHeight + delta).toInt()

                if (hH < 0) hH = 0 else if (hH > maxHeaderHeight) hH = maxHeaderHeight

                // Skips writing the layout params, and the relayout that setting them requests,
                // when the height is already right.
                if (hH != header.height) {
                    header.layoutParams = header.layoutParams.apply { height = hH }
                }
                // The result of super is returned, so the resize does not stop the children
                // getting the event.
                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                super.onInterceptTouchEvent(ev)
            }
            else -> {
                super.onInterceptTouchEvent(ev)
            }
        }
        return superInterceptedEvent
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs once: the natural height becomes the max and is written back as a fixed pixel
        // height, replacing a size such as wrap_content.
        if (maxHeaderHeight == -1) {
            maxHeaderHeight = header.height
            header.layoutParams = header.layoutParams.apply { height = maxHeaderHeight }
            Logger.log("headerH $maxHeaderHeight")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Throws IllegalStateException unless there are exactly two children; the header logic
        // reads child 0.
        check(childCount == 2) { "CollapsingHeaderView must contain 2 child" }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        Logger.log("requestDisallowInterceptTouchEvent $disallowIntercept")
        // Forwards false whatever the child asks, so a scrolling child cannot stop this view's
        // onInterceptTouchEvent from seeing later moves.
        super.requestDisallowInterceptTouchEvent(false)
    }
}
