package ua.lormelor.lormelor.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

public class BelowPlayerFragment_ViewBinding implements Unbinder
{
    public BelowPlayerFragment_ViewBinding(BelowPlayerFragment target, View source)
    {
        target.programPagerView = n1.c_2.c(source, R.id.program_pager, "field 'programPagerView'", ViewPager.class);
        target.tabView = n1.c_2.c(source, R.id.tab_layout, "field 'tabView'", TabLayout.class);
        target.channelsView = n1.c_2.c(source, R.id.channels, "field 'channelsView'", RecyclerView.class);
        target.emptyView = n1.c_2.b(source, R.id.empty, "field 'emptyView'");
        target.lockedView = n1.c_2.b(source, R.id.locked, "field 'lockedView'");
        target.epgNotAllowedView = n1.c_2.b(source, R.id.epg_not_allowed, "field 'epgNotAllowedView'");
        target.epgRootView = n1.c_2.b(source, R.id.epg_root, "field 'epgRootView'");
    }
}
