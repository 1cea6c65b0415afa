package drag;

/**
 * A row that can be dragged; told when its drag starts and ends.
 */
public interface DraggableViewHolder {
    void onDragStateStarted();

    void onDragStateEnded();
}
