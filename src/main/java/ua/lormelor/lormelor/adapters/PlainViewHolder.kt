/*
 * Wraps a row view with no binding logic of its own.
 */
package ua.lormelor.lormelor.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlainViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
