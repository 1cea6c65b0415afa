/*
 * Adapts a fixed list of channels into item_channel rows, each held by a ChannelViewHolder. The
 * category id given at construction is attached to every click, so the callback learns both which
 * channel was tapped and which category list it came from.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.Channel

class ChannelAdapter(
	private val channels: List<Channel>,
	private val categoryId: Long,
	private val onChannelClicked: (channel: Channel, categoryId: Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view =
			LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)

		// The holder reports only the channel; this lambda adds the adapter's categoryId before
		// forwarding.
		return ChannelViewHolder(view) { onChannelClicked(it, categoryId) }
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is ChannelViewHolder) {
			holder.bind(channels[position])
		}
	}

	override fun getItemCount() = channels.size
}
