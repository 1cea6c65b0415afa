/*
 * Fills the slider page fragment's view fields from an inflated layout in the constructor. unbind
 * does nothing, so the target keeps its references.
 */
package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

/**
 * Each view field of the target is looked up in source by id, and the quoted field name is passed
 * along with it.
 */
public class TopProgramsSliderPageFragment_ViewBinding implements Unbinder {
    public TopProgramsSliderPageFragment_ViewBinding(TopProgramsSliderPageFragment target, View source) {
        // Optional lookups leave a field null when the layout lacks that id. Note that title is
        // bound to R.id.name.
        target.image = Utils.findOptionalViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = Utils.findOptionalViewAsType(source, R.id.name, "field 'title'", TextView.class);
        target.time = Utils.findOptionalViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.channelIcon = Utils.findOptionalViewAsType(source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
        target.watch = Utils.findOptionalViewAsType(source, R.id.watch, "field 'watch'", LinearLayout.class);
        target.timeContainer = Utils.findOptionalViewAsType(source, R.id.time_container, "field 'timeContainer'", LinearLayout.class);
        target.redDot = Utils.findOptionalViewAsType(source, R.id.image_red_dot, "field 'redDot'", ImageView.class);
    }

    /**
     * No state is kept here, so there is nothing to release and the fields on the target are not
     * cleared.
     */
    @Override
    public void unbind() {
    }
}
