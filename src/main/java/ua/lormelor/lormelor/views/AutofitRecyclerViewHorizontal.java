/*
 * A RecyclerView that scrolls horizontally through a grid layout manager with one span. The
 * constructors read an optional row height from the XML attributes. On measure, a positive row
 * height only sets the span count to 1, so the measured height plays no part in the number of
 * rows.
 */
package ua.lormelor.lormelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerViewHorizontal extends RecyclerView {
    /**
     * -1 until a row height attribute is read; the one-argument constructor leaves it at -1.
     */
    protected int rowHeight = -1;

    protected GridLayoutManager layoutManager;

    public AutofitRecyclerViewHorizontal(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutofitRecyclerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AutofitRecyclerViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            int[] attrsArray = {android.R.attr.rowHeight};
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            rowHeight = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Horizontal orientation, not reversed, so each span is a row and items advance sideways.
        layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Any positive rowHeight gives one span; the measured size is not consulted here.
        if (rowHeight > 0) {
            this.layoutManager.setSpanCount(1);
        }
    }

}
