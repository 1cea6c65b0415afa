/*
 * Pages top banners through a PagingDataAdapter into slider pages. Items match by id and are
 * redrawn only when a displayed field changes. Each page shows either a channel-style banner with
 * air time, a live dot and a channel icon, or a plain image with those extras hidden. Both
 * branches set the visibility of every extra because holders are reused across banners.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.media.hide
import app.media.show
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.utg.prostotv.mobile.R
import formatting.TimeFormatter
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.TopBanner
import vod.provider.ChannelManager

class TopBannerAdapter(
	private val clickListener: MainListAdapter.ChannelActionListener
) : PagingDataAdapter<TopBanner, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<TopBanner>() {
	override fun areItemsTheSame(oldItem: TopBanner, newItem: TopBanner): Boolean {
		return oldItem.id == newItem.id
	}

	/**
	 * Covers every field bind reads, so any visible change leads to a rebind.
	 */
	override fun areContentsTheSame(oldItem: TopBanner, newItem: TopBanner): Boolean {
		return oldItem.id == newItem.id &&
			oldItem.title == newItem.title &&
			oldItem.image == newItem.image &&
			oldItem.banner == newItem.banner &&
			oldItem.start == newItem.start &&
			oldItem.type == newItem.type &&
			oldItem.channelId == newItem.channelId
	}
}) {
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view =
			LayoutInflater.from(parent.context).inflate(R.layout.top_programs_slider_page, parent, false)

		return TopBannerViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// getItem can return null for a position not yet loaded when placeholders are used; such a
		// holder is left as it was.
		val item = getItem(position)
		if (item != null) {
			(holder as TopBannerViewHolder).bind(item)
			// Set per bind so the click reports the banner now on this page, not one the holder
			// showed earlier.
			holder.itemView.setOnClickListener { clickListener.onBannerClick(item) }
		}
	}

	private class TopBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind(topBanner: TopBanner) {
			itemView.findViewById<TextView>(R.id.name).text = topBanner.title

			val image = itemView.findViewById<ImageView>(R.id.image)
			val icon = itemView.findViewById<ImageView>(R.id.channel_icon)
			val watch = itemView.findViewById<LinearLayout>(R.id.watch)
			val time = itemView.findViewById<LinearLayout>(R.id.time_container)

			// Either check is enough: type 2, or any channelId above zero, takes this branch.
			if (topBanner.type == 2 || topBanner.channelId > 0) {
				Glide.with(image)
					.load(topBanner.banner)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.fitCenter()
					.centerCrop()
					.into(image)

				val time2 = itemView.findViewById<TextView>(R.id.time)
				val imageRedDot = itemView.findViewById<ImageView>(R.id.image_red_dot)

				val now = System.currentTimeMillis()
				// Example: a start of 20:00 seen at 20:05 shows the on-air label with the red dot;
				// seen at 19:55, or at exactly 20:00, it shows the formatted start time.
				if (now > topBanner.start.time) {
					time2.setText(R.string.on_air)
					imageRedDot.show()
				} else {
					time2.text = TimeFormatter().format(topBanner.start)
					imageRedDot.hide()
				}

				// A banner whose channel is not found by id gets no icon.
				val channel: Channel? = ChannelManager.getChannelById(topBanner.channelId)
				channel?.let {
					Glide.with(icon)
						.load(it.image)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.fitCenter()
						.centerCrop()
						.into(icon)
					icon.show()
				}
				// Hiding here matters because a reused holder may still show a previous banner's
				// icon.
				if (channel == null) {
					icon.hide()
				}

				watch.show()
				time.show()
			} else {
				// Loads image rather than banner and hides the icon, time and watch views the
				// other branch may have shown.
				Glide.with(image)
					.load(topBanner.image)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.fitCenter()
					.centerCrop()
					.into(image)
				icon.hide()
				time.hide()
				watch.hide()
			}
		}
	}
}
