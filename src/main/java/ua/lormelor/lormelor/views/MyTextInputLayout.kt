/*
 * Text input layout that colors its box outline and resting hint primary while focused and grey
 * otherwise, set once at construction.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.utg.prostotv.mobile.R

class MyTextInputLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextInputLayout(
    context,
    attrs,
    defStyleAttr
) {

    init {
        // A color list takes the first matching entry, so focus wins over hover; the empty set at
        // the end catches the rest, such as a disabled field.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf()
        )
        val colors = intArrayOf(
            resources.getColor(R.color.colorPrimary),
            resources.getColor(R.color.md_grey_600),
            resources.getColor(R.color.md_grey_600),
            resources.getColor(R.color.md_grey_600)
        )
        ColorStateList(states, colors).apply {
            setBoxStrokeColorStateList(this)
            defaultHintTextColor = this
        }
    }
}
