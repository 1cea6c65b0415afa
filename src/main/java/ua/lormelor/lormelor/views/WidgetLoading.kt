package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.media.dpToPx
import app.media.fadeIn
import app.media.fadeOut

/**
 * Covers its area with a centred 64 dp progress spinner and fades in or out through
 * setLoadingVisible, which every other setter here forwards to.
 */
class WidgetLoading(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    init {
        val size = dpToPx(64)
        // Being clickable, together with the empty click handler below, lets the overlay take
        // taps, so views underneath cannot be used while loading shows.
        isClickable = true

        addView(ProgressBar(context), LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        })

        setOnClickListener{view -> onConsumeClick(view)}
    }

    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            fadeIn()
        } else {
            fadeOut()
        }
    }

    /**
     * The same switch as setLoadingVisible, under the names the screens use; reads true while
     * shown.
     */
    var isLoading: Boolean
        get() = visibility == View.VISIBLE
        /**
         * Without this JVM name the setter would compile to setLoading(boolean) and clash with the
         * function setLoading below.
         */
        @JvmName("setIsLoading") set(value) = setLoadingVisible(value)

    fun setLoading(loading: Boolean) = setLoadingVisible(loading)

    fun show(loading: Boolean) = setLoadingVisible(loading)

    private fun onConsumeClick(view: View){
    }
}
