/*
 * Shows a paged list of videos inside a collection using the item_video_in_collection row and
 * passes a tapped video to the constructor's callback. Each row is wrapped in VideoViewHolder, and
 * binding hands it the item at that position.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class CollectionVideoAdapter(private val onVideoClicked: (Video) -> Unit) : PagingDataAdapter<Video, RecyclerView.ViewHolder>(object :  DiffUtil.ItemCallback<Video>(){
    /**
     * Two videos with the same id count as unchanged when their titles match, so a change to any
     * other field does not rebind the row.
     */
    override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.title == newItem.title
    override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.id == newItem.id
}) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only builds VideoViewHolder, so this cast holds. getItem
        // may be null for a placeholder.
        val vh = holder as VideoViewHolder
        vh.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_in_collection, parent, false)
        return VideoViewHolder(itemView, onVideoClicked)
    }
}
