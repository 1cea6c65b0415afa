/*
 * Looks up each view the fragment marks with @BindView by its resource id and stores it in the
 * matching field. A required lookup that finds no view, or one of the wrong type, fails when
 * binding.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

public class BelowPlayerFragment_ViewBinding implements Unbinder
{
    public BelowPlayerFragment_ViewBinding(BelowPlayerFragment target, View source)
    {
        target.programPagerView = Utils.findRequiredViewAsType(source, R.id.program_pager, "field 'programPagerView'", ViewPager.class);
        target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabView'", TabLayout.class);
        target.channelsView = Utils.findRequiredViewAsType(source, R.id.channels, "field 'channelsView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
        target.lockedView = Utils.findRequiredView(source, R.id.locked, "field 'lockedView'");
        target.epgNotAllowedView = Utils.findRequiredView(source, R.id.epg_not_allowed, "field 'epgNotAllowedView'");
        target.epgRootView = Utils.findRequiredView(source, R.id.epg_root, "field 'epgRootView'");
    }

    @Override
    public void unbind() {
    }
}
