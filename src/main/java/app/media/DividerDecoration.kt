/*
 * Draws the divider drawable as a full-width strip under each attached RecyclerView child except
 * the last one. Each strip starts at the child's bottom margin edge and is as tall as the
 * drawable's intrinsic height.
 */
package app.media

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(context: Context, resId: Int) : RecyclerView.ItemDecoration() {
    /**
     * The !! makes construction throw a NullPointerException when the resource yields no drawable.
     */
    private var divider: Drawable = ContextCompat.getDrawable(context, resId)!!

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val width = parent.width
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            // This compares against the last attached child view, not the adapter's last item.
            if (i == parent.childCount - 1) continue

            val child: View = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(0, top, width, bottom)
            divider.draw(c)
        }
    }
}
