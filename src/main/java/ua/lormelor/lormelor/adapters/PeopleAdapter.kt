/*
 * Lists people as rows or grid cells, chosen once by the grid flag, and binds each with a
 * PersonViewHolder that forwards clicks.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.People

class PeopleAdapter(
	private val people: List<People>,
	private val grid: Boolean = false,
	private val onPersonClicked: (People) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// There is a single view type, so every item in one adapter gets the same layout;
		// switching between row and grid takes a new adapter.
		val view = LayoutInflater.from(parent.context).inflate(
			if (grid) R.layout.item_people_grid else R.layout.item_people, parent, false
		)

		return PersonViewHolder(view, onPersonClicked)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as PersonViewHolder).bind(people[position])
	}

	override fun getItemCount() = people.size
}
