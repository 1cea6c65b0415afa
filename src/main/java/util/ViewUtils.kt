package util

import android.content.Context
import android.util.TypedValue

object ViewUtils {

    /**
     * The colour a theme attribute resolves to in the context's theme, references followed.
     */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }
}
