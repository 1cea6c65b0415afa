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

import n1.c_2;

import ua.lormelor.lormelor.views.DragLayout;
import ua.lormelor.lormelor.views.NoConnectionScreen;
import ua.lormelor.lormelor.views.SplashScreen;
import ua.lormelor.lormelor.views.TrialScreen;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Fills MainActivity's view fields from the given root by layout id. Because this class writes
     * them directly, they must stay non-private and MainActivity must stay in this package.
     */
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        mainActivity.rootLayout = c_2.c(view, R.id.root_layout, "field 'rootLayout'", FrameLayout.class);
        mainActivity.toolbar = c_2.c(view, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
        mainActivity.appBarLayout = c_2.c(view, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
        mainActivity.splash = c_2.c(view, R.id.splash, "field 'splash'", SplashScreen.class);
        // The id is spelled drag_layuot in the resources. Renaming it means changing the layout
        // and this line together.
        mainActivity.dragLayout = c_2.c(view, R.id.drag_layuot, "field 'dragLayout'", DragLayout.class);
        mainActivity.smallDescriptionArea = c_2.c(view, R.id.small_description_area, "field 'smallDescriptionArea'", FrameLayout.class);
        mainActivity.channelName = c_2.c(view, R.id.channel_name, "field 'channelName'", TextView.class);
        mainActivity.programName = c_2.c(view, R.id.program_name, "field 'programName'", TextView.class);
        mainActivity.playPause = c_2.c(view, R.id.play_pause, "field 'playPause'", ImageView.class);
        mainActivity.closeDrag = c_2.c(view, R.id.close_drag, "field 'closeDrag'", ImageView.class);
        mainActivity.topLogo = c_2.c(view, R.id.top_logo, "field 'topLogo'", ImageView.class);
        mainActivity.trialScreen = c_2.c(view, R.id.trial_screen, "field 'trialScreen'", TrialScreen.class);
        mainActivity.noConnectionScreen = c_2.c(view, R.id.no_connection, "field 'noConnectionScreen'", NoConnectionScreen.class);
        mainActivity.navigationView = c_2.c(view, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        mainActivity.drawerLayout = c_2.c(view, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        mainActivity.fragmentContainerView = c_2.c(view, R.id.fragment_placeholder, "field 'fragmentContainerView'", FragmentContainerView.class);
    }
}
