/*
 * Fills a video row that has no delete button or progress bar: bind sets the row click, loads the
 * poster and derives the delivery, genre, recording, quality-with-age and Ukrainian-audio badges.
 * It sets each visibility both ways, so a recycled row shows only the current video.
 */
package ua.lormelor.lormelor.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video
import java.util.Locale

class VideoViewHolder(
        itemView: View,
        private val onVideoClicked: (Video) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(video: Video?) {
        // A null video returns early and leaves the row's earlier content and listener in place.
        if (video == null) {
            return
        }

        itemView.setOnClickListener { onVideoClicked(video) }

        val image = itemView.findViewById<ImageView>(R.id.image)
        Glide.with(image.context)
                .load(video.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_tv_placeholder_night)
                .error(R.drawable.ic_tv_placeholder_night)
                .fallback(R.drawable.ic_tv_placeholder_night)
                .into(image)

        itemView.findViewById<TextView>(R.id.title).text = video.title
        val delivery = itemView.findViewById<TextView>(R.id.delivery)
        delivery.text = if (video.showBadge == true) video.delivery else ""

        val genre = itemView.findViewById<TextView>(R.id.genre)
        // A null or empty genre hides the field.
        genre.visibility = if (video.genre?.isNotEmpty() == true) View.VISIBLE else View.GONE
        genre.text = video.genre

        // This reads as (video.channel ?: 0) > 0, so a null channel hides the recording icon.
        itemView.findViewById<ImageView>(R.id.in_record).visibility = if (video.channel ?: 0 > 0) View.VISIBLE else View.GONE

        val quality = itemView.findViewById<TextView>(R.id.quality)

        // the quality badge is shown for qualities other than SD/UHD, or when there is an age rating
        val q = video.quality?.replace("Full HD", "FHD")
        // The badge shows for any non-empty quality except SD or UHD in any casing, such as "HD"
        // or "Full HD", which the text shortens to "FHD".
        val faq = !video.quality.isNullOrEmpty() && (video.quality?.uppercase(Locale.ROOT) ?: "") != "SD" && (video.quality?.uppercase(Locale.ROOT)?.let { it } ?: "") != "UHD"
        val age = video.age.isNotEmpty()
        // A null quality prints as an empty string, so the text starts with a space before the
        // age.
        quality.text = String.format("%s %s", q ?: "", video.age)
        quality.visibility = if (faq || age) View.VISIBLE else View.GONE

        val ua_audio = itemView.findViewById<TextView>(R.id.ua_audio)
        ua_audio.visibility = if (video.audios?.any { it.uppercase(Locale.ROOT) == "ukrainian".uppercase(Locale.ROOT) } == true) View.VISIBLE else View.GONE
    }
}
