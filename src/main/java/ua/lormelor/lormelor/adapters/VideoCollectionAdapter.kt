/*
 * Shows a fixed list of videos in a RecyclerView with a single row layout: onCreateViewHolder
 * inflates item_video_in_collection into a VideoViewHolder that shares the click callback, and
 * onBindViewHolder hands it the video at each position.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class VideoCollectionAdapter(
        private val list: List<Video>,
        private val onVideoClicked: (Video) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only ever returns a VideoViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; viewType is ignored
        // since there is one layout.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_in_collection, parent, false)
        return VideoViewHolder(view, onVideoClicked)
    }

    override fun getItemCount() = list.size
}
