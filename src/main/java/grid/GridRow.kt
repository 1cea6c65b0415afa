/*
 * Describes one grid row: heading text, inner adapter and an optional header-click action.
 */
package grid

import androidx.recyclerview.widget.RecyclerView

data class GridRow(
    val head: String,
    val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    val onClickHeader: (() -> Unit)?
)
