/*
 * Looks up an item view's holder via rv.getChildViewHolder; the view must be a direct child of rv.
 */
package vod.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ViewHolderForView(private val rv: RecyclerView) : (View) -> RecyclerView.ViewHolder {
    override fun invoke(itemView: View): RecyclerView.ViewHolder =
        rv.getChildViewHolder(itemView)
}
