/*
 * Binds one person to a row: a circular photo, the name, and a click that hands that person to the
 * callback.
 */
package ua.lormelor.lormelor.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.loadCircleImage
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.People

class PersonViewHolder(
	itemView: View,
	private val onPersonClicked: (People) -> Unit
) : RecyclerView.ViewHolder(itemView) {

	fun bind(person: People) {
		// Replaced on every bind so a reused holder reports the person it currently shows.
		itemView.setOnClickListener { onPersonClicked(person) }

		// A missing small photo is passed on as an empty string rather than null.
		itemView.findViewById<ImageView>(R.id.image).loadCircleImage(person.photo.small ?: "")
		itemView.findViewById<TextView>(R.id.name).text = person.name
	}

}
