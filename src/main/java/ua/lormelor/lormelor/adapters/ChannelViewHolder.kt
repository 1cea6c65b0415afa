/*
 * Renders one channel row: bind points the row click at the callback given at construction, loads
 * the channel banner with Glide, sets the name and picks an availability icon from the channel's
 * source. Every view it touches is set again from the new channel, so a reused row shows only
 * current data.
 */
package ua.lormelor.lormelor.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.utg.prostotv.mobile.R
import app.media.hide
import app.media.show
import ua.lormelor.common.models.Channel

class ChannelViewHolder(itemView: View, private val onChannelClicked: (Channel) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bind(channel: Channel) {
        itemView.setOnClickListener { onChannelClicked(channel) }
        val image: ImageView = itemView.findViewById(R.id.image)
        // The same placeholder drawable covers loading, a failed load and a null banner URL, and
        // both original and resized images are kept in the disk cache.
        Glide.with(image.context)
                .load(channel.banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_tv_placeholder_night)
                .error(R.drawable.ic_tv_placeholder_night)
                .fallback(R.drawable.ic_tv_placeholder_night)
                .into(image)
        itemView.findViewById<TextView>(R.id.channel_name).text = channel.name

        val availableIcon: ImageView = itemView.findViewById(R.id.available_icon)
        // Only "none" (lock) and "demo" (hourglass) show an icon; "full", a null source and any
        // other value hide it, so a recycled row never keeps a stale icon.
        when (channel.source?.available) {
            "none" -> {
                availableIcon.setImageResource(R.drawable.ic_lock)
                availableIcon.show()
            }
            "demo" -> {
                availableIcon.setImageResource(R.drawable.ic_hourglass)
                availableIcon.show()
            }
            "full" -> availableIcon.hide()
            else -> availableIcon.hide()
        }
    }
}
