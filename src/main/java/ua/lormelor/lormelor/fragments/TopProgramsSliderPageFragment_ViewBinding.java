package ua.lormelor.lormelor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.ViewUtils;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

/**
 * Each view field of the target is looked up in source by id, and the quoted field name is passed
 * along with it. The time id comes from butterknife.R rather than the app's R.
 */
public class TopProgramsSliderPageFragment_ViewBinding implements Unbinder {
    public TopProgramsSliderPageFragment_ViewBinding(TopProgramsSliderPageFragment target, View source) {
        target.image = ViewUtils.findViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = ViewUtils.findViewAsType(source, R.id.name, "field 'title'", TextView.class);
        target.time = ViewUtils.findViewAsType(source, butterknife.R.id.time, "field 'time'", TextView.class);
        target.channelIcon = ViewUtils.findViewAsType(source, R.id.channel_icon, "field 'channelIcon'", ImageView.class);
        target.watch = ViewUtils.findViewAsType(source, R.id.watch, "field 'watch'", LinearLayout.class);
        target.timeContainer = ViewUtils.findViewAsType(source, R.id.time_container, "field 'timeContainer'", LinearLayout.class);
        target.redDot = ViewUtils.findViewAsType(source, R.id.image_red_dot, "field 'redDot'", ImageView.class);
    }
}
