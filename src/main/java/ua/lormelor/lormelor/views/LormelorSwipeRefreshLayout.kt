/*
 * Swipe-to-refresh layout that, on creation, colors the spinner with the app's primary color and
 * gives it a night background.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.utg.prostotv.mobile.R

class LormelorSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    init {
        setColorSchemeColors(context.resources.getColor(R.color.colorPrimary))
        setProgressBackgroundColorSchemeResource(R.color.nightBackgroundColor)
    }
}
