/*
 * Turns a fixed list of videos into item_video rows, each bound by a VideoViewHolder that gets the
 * click callback.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class VideoAdapter(
	private val videos: List<Video>,
	private val onVideoClicked: (Video) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * The return type is narrowed to VideoViewHolder; the cast in onBindViewHolder relies on every
	 * holder coming from here.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)

		return VideoViewHolder(view, onVideoClicked)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as VideoViewHolder).bind(videos[position])
	}

	override fun getItemCount() = videos.size
}
