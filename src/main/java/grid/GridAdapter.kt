/*
 * Supplies a fixed list of GridRow entries to an outer RecyclerView: each slot gets a
 * GridRowViewHolder, and binding hands that slot's row to it. Every override, and construction,
 * writes a trace line through Logger.
 */
package grid

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import logging.Logger

class GridAdapter(private val list: List<GridRow>) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    init {
        Logger.log("init")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.log("onBindViewHolder")
        // The cast below holds because onCreateViewHolder only ever returns GridRowViewHolder
        // instances.
        val row = list[position]
        (holder as GridRowViewHolder).bind(row)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Logger.log("onCreateViewHolder")
        return GridRowViewHolder(parent)
    }

    override fun getItemCount(): Int {
        Logger.log("size ${list.size}")
        return list.size
    }
}
