/*
 * Shows paged video search results in the item_video_search row, wrapping each in VideoViewHolder
 * with the constructor's click callback.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class SearchVideoAdapter(private val onVideoClicked: (Video) -> Unit) : PagingDataAdapter<Video, RecyclerView.ViewHolder>(object :  DiffUtil.ItemCallback<Video>(){
    /**
     * The same id plus the same title counts as unchanged, so changes to other fields do not
     * rebind a row.
     */
    override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.title == newItem.title
    override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean = oldItem.id == newItem.id
}) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VideoViewHolder
        vh.bind(getItem(position))
    }

    // Returning VideoViewHolder directly makes the cast in onBindViewHolder hold; getItem there
    // may be null for a placeholder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_search, parent, false)
        return VideoViewHolder(itemView, onVideoClicked)
    }
}
