package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import binding.DebouncedClickListener;
import binding.ViewFinder;

import ua.lormelor.lormelor.views.SplashScreen;

/**
 * Wires SubscribeActivity's views by id and routes clicks on the close view to target.close().
 */
public class SubscribeActivity_ViewBinding implements Unbinder
{
    public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source)
    {
        // These fields are assigned directly, so they must stay non-private in SubscribeActivity
        // and in this package.
        target.rootView = ViewFinder.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.plansPagerView = ViewFinder.findRequiredViewAsType(source, R.id.plans_pager, "field 'plansPagerView'", ViewPager.class);
        target.pagerDots = ViewFinder.findRequiredViewAsType(source, R.id.pager_dots, "field 'pagerDots'", TabLayout.class);
        target.title = ViewFinder.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
        target.progress = ViewFinder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.titleContainer = ViewFinder.findRequiredViewAsType(source, R.id.title_container, "field 'titleContainer'", LinearLayout.class);
        target.splashScreen = ViewFinder.findRequiredViewAsType(source, R.id.splash, "field 'splashScreen'", SplashScreen.class);

        View view = ViewFinder.findRequiredView(source, R.id.close, "method 'close'");
        view.setOnClickListener(new DebouncedClickListener() {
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
