/*
 * Shows a paged list of videos in the item_video row, wrapping each in VideoViewHolder and
 * forwarding taps to the constructor's callback.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class VideoListAdapter(private val onVideoClicked: (Video) -> Unit) : PagingDataAdapter<Video, RecyclerView.ViewHolder>(object :  DiffUtil.ItemCallback<Video>(){
    /**
     * Unlike the search and collection lists, a row here is rebound when either the title or the
     * delivery changes for the same id.
     */
    override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.title == newItem.title && oldItem.delivery == newItem.delivery
    override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.id == newItem.id
}) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VideoViewHolder
        vh.bind(getItem(position))
    }

    // This is the only holder type built, so the cast in onBindViewHolder holds.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(itemView, onVideoClicked)
    }
}
