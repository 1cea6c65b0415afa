/*
 * Binds the main screen layout, whose root is an OnlyVerticalSwipeRefreshLayout holding an up
 * button, a RecyclerView list and a WidgetLoading view. bind requires those three children and
 * exposes the root twice, through getRoot and through the swipeRefresh field.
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

public final class MainBinding {
    private final OnlyVerticalSwipeRefreshLayout rootView;

    public final ImageView buttonUp;

    public final RecyclerView list;

    public final WidgetLoading loading;

    /**
     * The same object as rootView, not a separate child view.
     */
    public final OnlyVerticalSwipeRefreshLayout swipeRefresh;

    private MainBinding(OnlyVerticalSwipeRefreshLayout rootView, ImageView buttonUp,
                        RecyclerView list, WidgetLoading loading,
                        OnlyVerticalSwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.buttonUp = buttonUp;
        this.list = list;
        this.loading = loading;
        this.swipeRefresh = swipeRefresh;
    }

    public OnlyVerticalSwipeRefreshLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                      boolean attachToParent) {
        // The parent lends layout params only; attachToParent true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.fragment_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        missingId: {
            // For example, with button_up and list present but loading absent, id ends at
            // R.id.loading and that name is reported.
            id = R.id.button_up;
            ImageView buttonUp = ViewBindings.findChildViewById(rootView, R.id.button_up);
            if (buttonUp != null) {
                id = R.id.list;
                RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
                if (list != null) {
                    id = R.id.loading;
                    WidgetLoading loading = ViewBindings.findChildViewById(rootView, R.id.loading);
                    if (loading != null) {
                        // The root itself is the swipe-refresh layout.
                        OnlyVerticalSwipeRefreshLayout swipeRefresh = (OnlyVerticalSwipeRefreshLayout) rootView;

                        return new MainBinding((OnlyVerticalSwipeRefreshLayout) rootView, buttonUp, list, loading, swipeRefresh);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
