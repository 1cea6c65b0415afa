/*
 * Binding class that fills MainListFragment's list, swipe refresh layout and up button by resource
 * id. Each lookup is optional, so a missing view leaves its field null. unbind does nothing, so
 * the fields keep their views.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.utg.prostotv.mobile.R;

import ua.lormelor.lormelor.views.OnlyVerticalSwipeRefreshLayout;

public class MainListFragment_ViewBinding implements Unbinder {
    public MainListFragment_ViewBinding(MainListFragment target, View source) {

        target.listView = Utils.findOptionalViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", OnlyVerticalSwipeRefreshLayout.class);
        target.buttonUp = Utils.findOptionalViewAsType(source, R.id.button_up, "field 'buttonUp'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
