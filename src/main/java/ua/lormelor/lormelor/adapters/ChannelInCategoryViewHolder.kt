/*
 * Binds a channel tile by loading its banner image and reporting clicks together with the id of
 * the category the holder was created for.
 */
package ua.lormelor.lormelor.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.Channel
import ua.lormelor.common.models.ChannelCategory

class ChannelInCategoryViewHolder(
	itemView: View,
	private val category: ChannelCategory,
	private val onChannelClicked: (channel: Channel, categoryId: Long) -> Unit
) : RecyclerView.ViewHolder(itemView) {

	fun bind(item: Channel) {
		// Set on each bind so the listener captures the channel now shown; the category stays the
		// one given at construction.
		itemView.setOnClickListener {
			onChannelClicked(item, category.id)
		}

		val image = itemView.findViewById<ImageView>(R.id.image)
		// The same drawable is used while loading, after a failed load and when the banner is
		// null, and ALL caches both the source and the resized image on disk.
		Glide.with(image.context)
			.load(item.banner)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.ic_tv_placeholder_night)
			.error(R.drawable.ic_tv_placeholder_night)
			.fallback(R.drawable.ic_tv_placeholder_night)
			.into(image)
	}

}
