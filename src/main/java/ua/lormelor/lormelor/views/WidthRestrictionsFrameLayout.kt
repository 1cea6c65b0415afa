/*
 * FrameLayout that caps its children's width on wide screens. Each measure pass compares the width
 * offered by the parent with a limit fixed at construction, then rewrites every child's layout
 * width. Because this runs after super.onMeasure, the new widths apply on the next layout pass.
 * Example: with maxWidth at 1000 px, an offered 1200 gives children 1000, and an offered 800 gives
 * MATCH_PARENT.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import app.network.DisplayUtils

class WidthRestrictionsFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val maxWidth = DisplayUtils.dpToPx(context, 500)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val sizeX = MeasureSpec.getSize(widthMeasureSpec)
        for (i in 0 until childCount) {
            getChildAt(i).run {
                // MATCH_PARENT: children fill narrow parents; above maxWidth every child is
                // capped at it.
                layoutParams.width = if (sizeX > maxWidth) maxWidth else ViewGroup.LayoutParams.MATCH_PARENT
                // Reassigning the same params object goes through setLayoutParams, which requests
                // a new layout. Changing the width field alone would not.
                layoutParams = layoutParams
            }
        }
    }

}
