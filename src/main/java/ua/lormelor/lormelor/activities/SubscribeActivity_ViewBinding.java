/*
 * Connects SubscribeActivity's annotated view fields to the views of the inflated layout and
 * routes clicks on the close view to close(). Each lookup is required: ButterKnife's Utils throws
 * if an id is not found or the view has the wrong type, naming the field in the message. No view
 * is looked up until this constructor runs, so the activity's view fields are unset before
 * ButterKnife.bind.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ua.lormelor.lormelor.views.SplashScreen;

public class SubscribeActivity_ViewBinding implements Unbinder
{
    public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source)
    {
        target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.plansPagerView = Utils.findRequiredViewAsType(source, R.id.plans_pager, "field 'plansPagerView'", ViewPager.class);
        target.pagerDots = Utils.findRequiredViewAsType(source, R.id.pager_dots, "field 'pagerDots'", TabLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        target.titleContainer = Utils.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", LinearLayout.class);
        target.splashScreen = Utils.findRequiredViewAsType(source, R.id.splash, "field 'splashScreen'", SplashScreen.class);

        View view = Utils.findRequiredView(source, R.id.close, "method 'close'");
        // ButterKnife's debouncing listener ignores rapid repeated clicks, so a double tap calls
        // close() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
