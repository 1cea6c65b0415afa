/*
 * Shows the channels of one category as item_channel_cat tiles. The category and click callback
 * are handed unchanged to every ChannelInCategoryViewHolder, which reports that category's id with
 * each tapped channel.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.ChannelCategory

class ChannelsInCategoryAdapter(
	private val channels: List<Channel>,
	private val category: ChannelCategory,
	private val onChannelClicked: (channel: Channel, categoryId: Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_channel_cat, parent, false)

		return ChannelInCategoryViewHolder(view, category, onChannelClicked)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because onCreateViewHolder creates only ChannelInCategoryViewHolder
		// instances.
		val item = channels[position]
		(holder as ChannelInCategoryViewHolder).bind(item)
	}

	override fun getItemCount() = channels.size
}
