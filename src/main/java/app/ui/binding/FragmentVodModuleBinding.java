/*
 * Binds the VOD module fragment layout, whose root is itself the OnlyVerticalSwipeRefreshLayout,
 * together with its button_up, grid and loading children. bind throws a NullPointerException
 * naming the first of those three IDs it cannot find. inflate creates the layout, optionally adds
 * it to parent, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.OnlyVerticalSwipeRefreshLayout;
import ua.lormelor.lormelor.views.WidgetLoading;

public final class FragmentVodModuleBinding {
    public final ImageView buttonUp;

    public final RecyclerView grid;

    public final WidgetLoading loading;

    private final OnlyVerticalSwipeRefreshLayout rootView;

    /**
     * The same object as rootView; the layout's root is the swipe refresh view, so no child lookup
     * is made for it.
     */
    public final OnlyVerticalSwipeRefreshLayout swipeRefreshLayout;

    private FragmentVodModuleBinding(OnlyVerticalSwipeRefreshLayout rootView,
            ImageView buttonUp, RecyclerView grid,
            WidgetLoading loading,
            OnlyVerticalSwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.buttonUp = buttonUp;
        this.grid = grid;
        this.loading = loading;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public static FragmentVodModuleBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.button_up;
            ImageView buttonUp = ViewBindings.findChildViewById(rootView, id);
            if (buttonUp == null) {
                break missingId;
            }

            id = R.id.grid;
            RecyclerView grid = ViewBindings.findChildViewById(rootView, id);
            if (grid == null) {
                break missingId;
            }

            id = R.id.loading;
            WidgetLoading loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            // Cast only after the three child lookups succeed, so a root of another type fails
            // here with ClassCastException rather than the missing-view error.
            OnlyVerticalSwipeRefreshLayout swipeRefreshLayout = (OnlyVerticalSwipeRefreshLayout) rootView;

            return new FragmentVodModuleBinding((OnlyVerticalSwipeRefreshLayout) rootView, buttonUp, grid, loading, swipeRefreshLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static FragmentVodModuleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentVodModuleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind receives the layout root; attachToParent true with a null
        // parent throws in addView.
        View root = inflater.inflate(R.layout.fragment_vod_module, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public OnlyVerticalSwipeRefreshLayout getRoot() {
        return rootView;
    }
}
