/*
 * Predicate that accepts only person view holders whose typeView is non-null; every other holder
 * type is rejected.
 */
package vod.player

import androidx.recyclerview.widget.RecyclerView

object PlayableViewHolderFilter : (RecyclerView.ViewHolder) -> Boolean {
    override fun invoke(viewHolder: RecyclerView.ViewHolder): Boolean {
        if (viewHolder is VideoDetailFragment.PersonViewHolder) {
            return viewHolder.typeView != null
        }
        return false
    }
}
