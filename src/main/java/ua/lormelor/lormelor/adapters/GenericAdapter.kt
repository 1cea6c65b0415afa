/*
 * Displays any list with one layout and a caller-supplied bind function that receives the item,
 * the row's root view and its position. The holder keeps no view references, so the bind function
 * looks up its own views on each call.
 */
package ua.lormelor.lormelor.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class GenericAdapter<T>(
	private val items: List<T>,
	private val layoutRes: Int,
	private val onBind: (item: T, view: View, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class GenericViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

        return GenericViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = items[position]

        // The position is the adapter position at bind time, matching the items list, which this
        // adapter never changes.
        onBind(item, holder.itemView, position)
    }

    override fun getItemCount() = items.size
}
