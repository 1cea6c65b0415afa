/*
 * Connects sixteen views from MainActivity's layout to its fields when ButterKnife binds the
 * activity. They are the root FrameLayout, toolbar, app bar, drawer, navigation view and fragment
 * placeholder, the splash, trial and no-connection screens, the DragLayout, the small description
 * area, and the channel name, program name, play/pause, close and top logo views. Each assignment
 * writes straight into a field, so those fields must be reachable from this package.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

import ua.lormelor.lormelor.views.DragLayout;
import ua.lormelor.lormelor.views.NoConnectionScreen;
import ua.lormelor.lormelor.views.SplashScreen;
import ua.lormelor.lormelor.views.TrialScreen;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Each lookup is required and typed, so a missing id or a view of another class throws at bind
     * time and names the field; the ids here, including drag_layuot, must match the layout
     * exactly.
     */
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        mainActivity.rootLayout = Utils.findRequiredViewAsType(view, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
        mainActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
        mainActivity.appBarLayout = Utils.findRequiredViewAsType(view, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
        mainActivity.splash = Utils.findRequiredViewAsType(view, R.id.splash, "field 'splash'", SplashScreen.class);
        mainActivity.dragLayout = Utils.findRequiredViewAsType(view, R.id.drag_layuot, "field 'dragLayout'", DragLayout.class);
        mainActivity.smallDescriptionArea = Utils.findRequiredViewAsType(view, R.id.small_description_area, "field 'smallDescriptionArea'", FrameLayout.class);
        mainActivity.channelName = Utils.findRequiredViewAsType(view, R.id.channel_name, "field 'channelName'", TextView.class);
        mainActivity.programName = Utils.findRequiredViewAsType(view, R.id.program_name, "field 'programName'", TextView.class);
        mainActivity.playPause = Utils.findRequiredViewAsType(view, R.id.play_pause, "field 'playPause'", ImageView.class);
        mainActivity.closeDrag = Utils.findRequiredViewAsType(view, R.id.close_drag, "field 'closeDrag'", ImageView.class);
        mainActivity.topLogo = Utils.findRequiredViewAsType(view, R.id.top_logo, "field 'topLogo'", ImageView.class);
        mainActivity.trialScreen = Utils.findRequiredViewAsType(view, R.id.trial_screen, "field 'trialScreen'", TrialScreen.class);
        mainActivity.noConnectionScreen = Utils.findRequiredViewAsType(view, R.id.no_connection, "field 'noConnectionScreen'", NoConnectionScreen.class);
        mainActivity.navigationView = Utils.findRequiredViewAsType(view, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        mainActivity.drawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        mainActivity.fragmentContainerView = Utils.findRequiredViewAsType(view, R.id.fragment_placeholder, "field 'fragmentContainerView'", FragmentContainerView.class);
    }

    /**
     * Does nothing, so the assigned views remain in MainActivity's fields after unbinding.
     */
    @Override
    public void unbind() {
    }
}
