package drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged by touch.ItemTouchCallback. Positions are adapter
 * positions.
 */
public interface DraggableAdapter {
    /**
     * Asked when a drag is about to start on the holder; false refuses the drag.
     */
    boolean onStartDrag(RecyclerView.ViewHolder holder);

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
