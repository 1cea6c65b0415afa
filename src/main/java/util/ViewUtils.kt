package util

import android.content.Context
import android.view.View
import app.media.fadeIn
import app.media.hide
import app.media.invisible
import app.media.show
import theme.ThemeColors

/**
 * Static forms of the view helpers in app.media, for callers that name them through a class.
 */
object ViewUtils {

    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int = ThemeColors.getColor(context, attr)

    @JvmStatic
    fun fadeIn(v: View) = v.fadeIn()

    @JvmStatic
    fun gone(v: View) = v.hide()

    @JvmStatic
    fun invisible(v: View) = v.invisible()

    @JvmStatic
    fun visible(v: View) = v.show()
}
