/*
 * Lets RecyclerView rows be reordered by long-press drag. getMovementFlags grants all four drag
 * directions to DraggableViewHolder rows that the adapter accepts. onMove forwards each step to
 * adapter.onItemMove. onSelectedChanged and clearView bracket the drag with the holder's
 * onDragStateStarted and onDragStateEnded calls.
 */
package touch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.DraggableAdapter;
import drag.DraggableViewHolder;

/**
 * Long-press drag for the rows of a DraggableAdapter. Only DraggableViewHolder rows move, and
 * only when the adapter's onStartDrag agrees; rows are not swiped away.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final DraggableAdapter adapter;

    public ItemTouchCallback(DraggableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A row that is not a DraggableViewHolder gets zero flags, and so does one the adapter
        // refuses, so no gesture starts on it. The type test runs first, so onStartDrag only ever
        // sees draggable holders.
        if (!(viewHolder instanceof DraggableViewHolder) || !adapter.onStartDrag(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        // All four directions let rows move in grids as well as lists. Swipe flags stay 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Header and footer rows are not drop targets.
        if (!(target instanceof DraggableViewHolder)) {
            return false;
        }
        // The adapter's boolean goes straight back to ItemTouchHelper, which treats true as the
        // source having moved to the target's position.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag is reported to the holder. Idle and swipe states pass straight
        // to super.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).onDragStateStarted();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super resets the view first, and only then is the holder told that the drag has ended.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DraggableViewHolder) {
            ((DraggableViewHolder) viewHolder).onDragStateEnded();
        }
    }
}
