/*
 * A RecyclerView that lays items out in a grid whose column count follows its measured width. The
 * constructors read an optional column width from the XML attributes and install a one-column grid
 * layout manager. Each measure pass then divides the measured width by that column width to set
 * the span count, and leaves the count alone when no positive width was given.
 */
package ua.lormelor.lormelor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import ua.lormelor.lormelor.GridLayoutManager;

public class AutofitRecyclerView extends RecyclerView {
    /**
     * -1 means no column width was given; it stays -1 for the one-argument constructor, which
     * passes null attributes.
     */
    protected int columnWidth = -1;

    protected GridLayoutManager layoutManager;

    public AutofitRecyclerView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            int[] attrsArray = {android.R.attr.columnWidth};
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Falls back to -1 when the attribute is absent, which turns off the column count
            // update in onMeasure.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {
            // Integer division rounds down and is clamped to at least one column. For example, a
            // 1080 px width with 300 px columns gives 3 columns, and a 200 px width gives 0, which
            // becomes 1.
            int numColumns = Math.max(1, getMeasuredWidth() / columnWidth);
            this.layoutManager.setSpanCount(numColumns);
        }
    }

}
