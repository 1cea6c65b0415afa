/*
 * A TextView that, in every constructor call, gets the bg_button drawable as background, centred
 * text and white text colour.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.utg.prostotv.mobile.R

class ButtonView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    init {
        setBackgroundResource(R.drawable.bg_button)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

}
