/*
 * Mirrors VideoAdapter but inflates item_video_search, so search results get their own row layout
 * with the same binding and click handling.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class VideoSearchAdapter(
	private val videos: List<Video>,
	private val onVideoClicked: (Video) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view =
			LayoutInflater.from(parent.context).inflate(R.layout.item_video_search, parent, false)

		// VideoViewHolder binds against this layout, so it must carry the view ids that holder
		// looks up.
		return VideoViewHolder(view, onVideoClicked)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		(holder as VideoViewHolder).bind(videos[position])
	}

	override fun getItemCount() = videos.size
}
