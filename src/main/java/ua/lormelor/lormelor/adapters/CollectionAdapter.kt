/*
 * Shows a paged list of collections, one title row per item, and passes a tapped collection to the
 * callback given to the constructor. Paging feeds items to the adapter, onCreateViewHolder
 * inflates a row and wraps it in the private holder, and onBindViewHolder hands that holder the
 * item, which may be null while a placeholder is shown.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.utg.prostotv.mobile.R
import ua.lormelor.common.models.vod.CollectionCollection

class CollectionAdapter(
    private val onCollectionClick: (CollectionCollection) -> Unit,
) : PagingDataAdapter<CollectionCollection, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<CollectionCollection>(){
    /**
     * Contents are judged by id alone, so an item that keeps its id but changes its title is not
     * rebound by the diff.
     */
    override fun areContentsTheSame(oldItem: CollectionCollection, newItem: CollectionCollection) = oldItem.id == newItem.id
    override fun areItemsTheSame(oldItem: CollectionCollection, newItem: CollectionCollection) = oldItem.id == newItem.id
}) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val collection = getItem(position)
        // The cast holds because onCreateViewHolder builds only this holder type.
        val h = holder as CollectionViewHolder
        h.bind(collection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_collecton, parent, false)
        return CollectionViewHolder(itemView, onCollectionClick)
    }

    private class CollectionViewHolder(itemView: View, private val clickHandler: (CollectionCollection) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        private fun onItemClick(collection: CollectionCollection?, holder: CollectionViewHolder, view: View) {
            // Placeholders bind as null, so taps on them are dropped.
            if (collection == null) return
            holder.clickHandler(collection)
        }

        fun bind(collection: CollectionCollection?) = with(itemView) {
            // The listener is reset on every bind because holders are reused across positions, and
            // it captures the item bound here.
            setOnClickListener {
                onItemClick(collection, this@CollectionViewHolder, it)
            }
            findViewById<TextView>(R.id.collection_title).text = collection?.title ?: ""
        }
    }
}
