/*
 * Paints, beneath the item views, a 1 px grey rectangle along the bottom edge of each attached
 * row. Rows whose view type is header or footer, and rows without an adapter position, get no
 * rectangle.
 */
package decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.utg.prostotv.mobile.R;

import sections.SectionAdapter;

/**
 * Draws a 1 px divider under every channel row of a sections.SectionAdapter list; the header and
 * footer rows get none.
 */
public class ChannelViewDecorator extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) return;

        // The color is looked up from the context on every draw, not cached in the paint once.
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.md_grey_800));
        // Only attached children are visited, so rows off screen are not drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION
                    || adapter.getItemViewType(position) == SectionAdapter.TYPE_HEADER
                    || adapter.getItemViewType(position) == SectionAdapter.TYPE_FOOTER) {
                continue;
            }
            // Adding the translation keeps the divider under a row that is being moved by an item
            // animation.
            float bottom = child.getBottom() + child.getTranslationY();
            // The rectangle spans from bottom minus 1 to bottom, so it lies one pixel inside the
            // row's lower edge.
            canvas.drawRect(child.getLeft(), bottom - 1, child.getRight(), bottom, paint);
        }
    }
}
