/*
 * Gives header-type items a bottom offset of 8 dp, converted to pixels for the view's density.
 * Every other item, and any item without an adapter position, gets a zero offset.
 */
package decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.network.DisplayUtils;

import sections.SectionAdapter;

/**
 * Keeps 8 dp between the header row (banners, top channels, category strip) and the first
 * channel row.
 */
public class CategoryDecorator extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A missing adapter, or a view without an adapter position, takes the zero branch.
        if (adapter != null && position != RecyclerView.NO_POSITION
                && adapter.getItemViewType(position) == SectionAdapter.TYPE_HEADER) {
            // Only the bottom is set here; the other sides keep the values passed in.
            outRect.bottom = DisplayUtils.dpToPx(view.getContext(), 8);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
