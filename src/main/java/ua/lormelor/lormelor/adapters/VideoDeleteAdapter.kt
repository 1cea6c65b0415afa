/*
 * Lists videos in rows that can be opened or deleted: each VideoDeleteViewHolder receives both
 * callbacks, and the count comes from the list held since construction. The adapter never changes
 * that list; the delete callback only reports which video was tapped.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.Video

class VideoDeleteAdapter(
    private val list: List<Video>,
    private val onVideoClicked: (Video) -> Unit,
    private val onVideoDelete: (Video) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only returns a VideoDeleteViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoDeleteViewHolder).bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video_delete, parent, false)
        return VideoDeleteViewHolder(view, onVideoClicked, onVideoDelete)
    }

    override fun getItemCount() = list.size
}
