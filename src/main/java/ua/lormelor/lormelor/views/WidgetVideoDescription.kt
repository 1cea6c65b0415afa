/*
 * Vertical block showing a title, an optional IMDb rating and a bullet-separated year and country
 * line.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.media.hide
import app.media.show
import app.ui.binding.WidgetVideoDescriptionBinding

class WidgetVideoDescription constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val binding = WidgetVideoDescriptionBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    fun setData(title: String?, imdb: String?, year: String?, country: String?) {
        binding.title.text = title
        // A null or empty rating hides the IMDb view. Otherwise the view is shown with an "IMDb"
        // prefix.
        if (imdb.isNullOrEmpty()) {
            binding.imdb.hide()
        } else {
            binding.imdb.show()
            binding.imdb.text = "IMDb $imdb"
        }
        binding.description.text = " • $year • $country"
    }
}
