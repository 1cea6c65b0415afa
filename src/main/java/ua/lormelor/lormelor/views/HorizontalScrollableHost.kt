/*
 * A frame that watches each touch passing through onInterceptTouchEvent. Once a drag moves more
 * than 20 px sideways from the down point while staying under 20 px vertically, it asks its parent
 * to stop intercepting, so a horizontal scroller inside keeps the gesture. The request lasts until
 * up or cancel.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class HorizontalScrollableHost @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var downX = 0f
    private var downY = 0f

    // Stops the parent from intercepting clearly horizontal drags.
    private fun interceptTouch(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                val dy = abs(event.y - downY)
                // Down at (100,100) and a move to (130,110) give dx 30 and dy 10, which disallows;
                // a move to (130,125) makes no new request.
                if (dx > 20 && dy < 20) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        interceptTouch(ev)
        // Keeps the default result so children still receive the events.
        return super.onInterceptTouchEvent(ev)
    }
}
