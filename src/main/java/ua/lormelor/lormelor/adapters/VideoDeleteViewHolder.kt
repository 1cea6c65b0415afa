/*
 * Fills a video row that has a delete button and a watch-progress bar. bind sets two click
 * listeners, loads the poster, derives the delivery, genre, recording, quality-with-age and
 * Ukrainian-audio badges, then shows or hides the seekbar from the resume fields. Each visibility
 * is set both ways, so a recycled row keeps nothing from its previous video.
 */
package ua.lormelor.lormelor.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.utg.prostotv.mobile.R
import app.media.hide
import app.media.show
import ua.lormelor.common.models.vod.Video
import ua.lormelor.lormelor.views.SeekBar
import java.util.Locale

class VideoDeleteViewHolder(
        itemView: View,
        private val onVideoClicked: (Video) -> Unit,
        private val onVideoDelete: (Video) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    fun bind(video: Video?) {
        // A null video returns before anything is set and leaves the row as it was.
        if (video == null) {
            return
        }

        itemView.setOnClickListener { onVideoClicked(video) }
        // Setting a listener makes the button clickable, so its taps go to onVideoDelete and do
        // not reach the row's open callback.
        itemView.findViewById<ImageView>(R.id.delete_button).setOnClickListener { onVideoDelete(video) }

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
        // The delivery text appears only when showBadge is true; false or null clears it.
        delivery.text = if (video.showBadge == true) video.delivery else ""

        val genre = itemView.findViewById<TextView>(R.id.genre)
        genre.visibility = if (video.genre?.isNotEmpty() == true) View.VISIBLE else View.GONE
        genre.text = video.genre

        // A null channel counts as 0, so the recording icon shows only for a positive channel
        // number.
        itemView.findViewById<ImageView>(R.id.in_record).visibility = if (video.channel ?: 0 > 0) View.VISIBLE else View.GONE

        val quality = itemView.findViewById<TextView>(R.id.quality)

        // the quality badge is shown for qualities other than SD/UHD, or when there is an age rating
        val q = video.quality?.replace("Full HD", "FHD") ?: ""
        // For example, "Full HD" gives q "FHD" and faq true, "sd" or "uhd" give false after
        // uppercasing, and a null or empty quality gives false.
        val faq = !video.quality.isNullOrEmpty() && (video.quality?.uppercase(Locale.ROOT) ?: "") != "SD" && (video.quality?.uppercase(Locale.ROOT)?.let { it } ?: "") != "UHD"
        val age = video.age.isNotEmpty()
        quality.text = String.format("%s %s", q, video.age)
        // With quality "SD" and an empty age the badge is hidden; with a non-empty age it still
        // shows, as q, a space and the age.
        quality.visibility = if (faq || age) View.VISIBLE else View.GONE

        val ua_audio = itemView.findViewById<TextView>(R.id.ua_audio)
        // Both sides are uppercased, so any casing of "ukrainian" matches; null audios hide the
        // badge.
        ua_audio.visibility = if (video.audios?.any { it.uppercase(Locale.ROOT) == "ukrainian".uppercase(Locale.ROOT) } == true) View.VISIBLE else View.GONE

        val seekbar: SeekBar = itemView.findViewById(R.id.seekbar)
        if (video.shouldContinue == true) {
            seekbar.setProgressColor(Color.WHITE)
            seekbar.setBackgroundColor(ContextCompat.getColor(seekbar.context, R.color.md_grey_800))
            // A null duration or watched value falls back to 0.
            seekbar.max = video.duration ?: 0
            seekbar.progress = video.watched ?: 0

            seekbar.show()
        } else {
            seekbar.hide()
        }
    }
}
