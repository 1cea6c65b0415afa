/*
 * Binds the device-list screen layout to its RecyclerView, ProgressBar and Toolbar through the
 * same inflate-then-bind path as the other bindings here, and bind throws naming the first of
 * these three that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.utg.prostotv.mobile.R;

public final class DevicesBinding {
    private final FrameLayout rootView;

    public final RecyclerView deviceList;

    public final ProgressBar loading;

    /**
     * This is the AppCompat Toolbar, so a layout holding the platform Toolbar under this id fails
     * the typed assignment in bind with ClassCastException.
     */
    public final Toolbar toolbar;

    private DevicesBinding(FrameLayout rootView, RecyclerView deviceList, ProgressBar loading,
                           Toolbar toolbar) {
        this.rootView = rootView;
        this.deviceList = deviceList;
        this.loading = loading;
        this.toolbar = toolbar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static DevicesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DevicesBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                         boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens below and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_devices, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DevicesBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing id is reported.
        int id;
        // For example, with device_list and loading present but toolbar absent, id ends at
        // R.id.toolbar and that name goes into the message.
        missingId: {
            id = R.id.device_list;
            RecyclerView deviceList = ViewBindings.findChildViewById(rootView, R.id.device_list);
            if (deviceList != null) {
                id = R.id.loading;
                ProgressBar loading = ViewBindings.findChildViewById(rootView, R.id.loading);
                if (loading != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                    if (toolbar != null) {
                        // The cast requires the layout root to be a FrameLayout.
                        return new DevicesBinding((FrameLayout) rootView, deviceList, loading, toolbar);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
