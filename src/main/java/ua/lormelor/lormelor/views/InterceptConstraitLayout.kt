/*
 * A constraint layout that reports each intercepted touch to an optional callback while keeping
 * the default interception, and consumes every touch that reaches it itself.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import logging.Logger

class InterceptConstraitLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The callback's Boolean result is ignored.
     */
    var onTouch: ((MotionEvent) -> Boolean)? = null


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        Logger.log("onInterceptTouchEvent ${ev?.rawX} ${ev?.rawY}")
        // A null event skips the callback.
        onTouch?.invoke(ev ?: return super.onInterceptTouchEvent(ev))
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Logger.log("onTouchEvent")
        // Returning true claims every gesture that reaches this layout, so it does not fall
        // through to views behind it.
        return true
    }
}
