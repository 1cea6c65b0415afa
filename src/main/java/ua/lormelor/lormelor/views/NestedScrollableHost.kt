package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

/**
 * Wraps one scrollable child inside a ViewPager2. The child keeps drags along the pager's axis
 * while it can still scroll that way; otherwise the pager takes them.
 */
class NestedScrollableHost @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var touchSlop = 0
    private var startX = 0f
    private var startY = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun canScrollChild(orientation: Int, direction: Float): Boolean {
        // A drag moves content the opposite way, so the sign is flipped. Example: dx = -40 (finger
        // moving left) gives d = 1, which asks whether the child can scroll right.
        val d = -sign(direction).toInt()
        return when (orientation) {
            // 0 and 1 are ViewPager2 ORIENTATION_HORIZONTAL and ORIENTATION_VERTICAL.
            0 -> this.child()?.canScrollHorizontally(d) ?: false
            1 -> this.child()?.canScrollVertically(d) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun handleTouch(event: MotionEvent) {
        val viewPager = this.parentViewPager() ?: return
        val orientation = viewPager.orientation

        // Only handle the event if the child can scroll along the pager's axis
        if (!canScrollChild(orientation, -1f) && !canScrollChild(orientation, 1f)) return

        if (event.action == MotionEvent.ACTION_DOWN)  {
            startX = event.x
            startY = event.y

            // Only disallow intercept on ACTION_DOWN
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val dx = event.x - startX
            val dy = event.y - startY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL
            // Movement along the pager's axis is weighted at half
            val scaledDx = abs(dx) * if (isVpHorizontal) .5f else 1f
            val scaledDy = abs(dy) * if (isVpHorizontal) 1f else .5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // True when the larger scaled movement is across the pager. Example: horizontal
                // pager, dx 30 and dy 20 scale to 15 and 20, so the gesture counts as
                // perpendicular.
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    // Gesture is perpendicular, allow all parents to intercept
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // Gesture is parallel, query child if movement in that direction is possible
                    if (canScrollChild(orientation, if (isVpHorizontal) dx else dy)) {
                        // Disallow all parents to intercept
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // Allow parents to intercept - let viewpager get it instead
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    /**
     * Only the first child is checked.
     */
    private fun View.child() = if (childCount > 0) getChildAt(0) else null

    /**
     * Walks up through all ancestors. Returns null when there is no ViewPager2, and handleTouch
     * then does nothing.
     */
    private fun View.parentViewPager(): ViewPager2? {
        var v = parent
        while (v != null && v !is ViewPager2) {
            v = v.parent
        }
        return v as? ViewPager2
    }

    /**
     * Only adjusts the parents' intercept flag; the result is left to the superclass.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleTouch(e)
        return super.onInterceptTouchEvent(e)
    }
}
