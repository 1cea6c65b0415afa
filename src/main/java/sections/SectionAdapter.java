package sections;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import decorators.CategoryDecorator;
import decorators.ChannelViewDecorator;

/**
 * A list with one header row, the items, and one footer row: adapter position 0 is the header,
 * positions 1..n are the items and n+1 is the footer. Item positions handed to subclasses are
 * adapter positions; getItem maps them back to the list.
 *
 * @param <VH> holder type
 * @param <H>  header data type
 * @param <I>  item type
 * @param <F>  footer data type
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder, H, I, F> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 100;
    public static final int TYPE_FOOTER = 200;

    private List<I> items = new ArrayList<>();
    private CategoryDecorator categoryDecorator;
    private ChannelViewDecorator channelViewDecorator;

    public void setChannels(List<I> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    /**
     * The item at an adapter position, or null for the header, the footer and positions outside
     * the list.
     */
    public I getItem(int position) {
        int index = position - 1;
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public void setCategoryDecorator(CategoryDecorator decorator) {
        this.categoryDecorator = decorator;
    }

    public void setChannelViewDecorator(ChannelViewDecorator decorator) {
        this.channelViewDecorator = decorator;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (categoryDecorator != null) {
            recyclerView.removeItemDecoration(categoryDecorator);
            recyclerView.addItemDecoration(categoryDecorator);
        }
        if (channelViewDecorator != null) {
            recyclerView.removeItemDecoration(channelViewDecorator);
            recyclerView.addItemDecoration(channelViewDecorator);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (categoryDecorator != null) {
            recyclerView.removeItemDecoration(categoryDecorator);
        }
        if (channelViewDecorator != null) {
            recyclerView.removeItemDecoration(channelViewDecorator);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == items.size() + 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeader(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooter(parent, viewType);
            default:
                return onCreateItem(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (position == 0) {
            onBindHeader(holder, 0);
        } else if (position == items.size() + 1) {
            onBindFooter(holder, 0);
        } else {
            onBindItem(holder, position);
        }
    }

    protected abstract VH onCreateHeader(@NonNull ViewGroup parent, int itemViewType);

    protected abstract VH onCreateItem(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooter(@NonNull ViewGroup parent, int itemViewType);

    protected abstract void onBindHeader(VH holder, int categoryPosition);

    protected abstract void onBindItem(VH holder, int itemPosition);

    /**
     * The footer has nothing to bind by default.
     */
    protected void onBindFooter(VH holder, int order) {
    }
}
