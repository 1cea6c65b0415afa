/*
 * Plain text view styled once at construction as a centered white button label over the bg_button
 * drawable.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.utg.prostotv.mobile.R

class ProstoButton(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    init {
        setBackgroundResource(R.drawable.bg_button)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        // Sized in sp, so it follows the font scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }
}
