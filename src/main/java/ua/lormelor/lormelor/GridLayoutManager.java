/*
 * RecyclerView grid layout manager that scrolls at a fixed pace and moves focus by grid steps when
 * the default focus search fails. The focus direction becomes a position offset, the offset is
 * checked against the span or the item count, and the view at the resulting position is returned.
 */
package ua.lormelor.lormelor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Puts the target's top at the top of the list when scrolling vertically.
     */
    private static class SlowSmoothScroller extends LinearSmoothScroller {
        SlowSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        /**
         * Milliseconds per pixel, 30 ms per inch over density: at 480 dpi each pixel takes 0.0625
         * ms, so 1000 pixels take about 62 ms.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 30f / displayMetrics.densityDpi;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        SlowSmoothScroller scroller = new SlowSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Returns null when the base search finds nothing. Otherwise it returns the view at the grid
     * step from focused: focused itself when the step is blocked, or null if that position has no
     * laid-out view.
     */
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View found = super.onFocusSearchFailed(focused, direction, recycler, state);
        if (found == null)
            return null;

        final int position = getPosition(focused);
        int nextPosition = getNextFocusPosition(position, direction);
        return findViewByPosition(nextPosition);
    }

    /**
     * In a vertical grid, left and right move one item and up and down a whole span; a horizontal
     * grid swaps these. Other directions give 0, keeping focus in place.
     */
    protected int getFocusOffset(int direction) {
        int offset = 0;

        int span = getSpanCount();
        int orientation = getOrientation();

        if (orientation == VERTICAL) {

            if (direction == View.FOCUS_LEFT) {
                offset = -1;
            } else if (direction == View.FOCUS_UP) {
                offset = -span;
            } else if (direction == View.FOCUS_RIGHT) {
                offset = 1;
            } else if (direction == View.FOCUS_DOWN) {
                offset = span;
            }
        } else if (orientation == HORIZONTAL) {

            if (direction == View.FOCUS_LEFT) {
                offset = -span;
            } else if (direction == View.FOCUS_UP) {
                offset = -1;
            } else if (direction == View.FOCUS_RIGHT) {
                offset = span;
            } else if (direction == View.FOCUS_DOWN) {
                offset = 1;
            }
        }

        return offset;
    }

    /**
     * A one-step move must stay inside the span: with span 4, position 7 has index 3, so +1 gives
     * 4 and is blocked. Larger moves only need to land within the item count, so from 10 with 12
     * items, +4 reaches 14 and is blocked.
     */
    private boolean isOutOfBounds(int position, int offset) {
        final int span = getSpanCount();

        // if it's a 1-row/col move
        if (Math.abs(offset) == 1) {
            int spanPosition = position % span + offset;
            return spanPosition < 0 || spanPosition >= span;
        }
        int target = position + offset;
        return target < 0 || target >= getItemCount();
    }

    protected int getNextFocusPosition(final int position, int direction) {
        // stays on the current position when the move would leave the grid
        int targetPosition = position;

        int offset = getFocusOffset(direction);

        if (!isOutOfBounds(position, offset)) {
            targetPosition += offset;
        }

        return targetPosition;
    }
}
