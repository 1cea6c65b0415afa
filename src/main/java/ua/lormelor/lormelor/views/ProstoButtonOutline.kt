/*
 * Outlined text button styled entirely in code: the init block runs after TextView has read the
 * XML attributes, so it overrides any background, gravity, text colour or size given in layout
 * XML.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import com.utg.prostotv.mobile.R

class ProstoButtonOutline(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    init {
        setBackgroundResource(R.drawable.bg_button_outline)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

}
