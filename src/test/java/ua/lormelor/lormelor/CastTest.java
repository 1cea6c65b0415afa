/*
 * Checks that the toolbar menu has a media route item with an action view. It also checks that
 * CastContext gives no shared instance here. A channel tap must then prepare a local ExoPlayer
 * item while the player reports that it is not casting.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Menu;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.cast.framework.CastContext;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/**
 * The cast button is set up in the toolbar; without Play services here the cast framework
 * gives no CastContext, and a channel tap plays locally instead of casting.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends WithStandIn {
    @Test
    public void castButtonSetUpAndPlaybackStaysLocalWithoutCastContext() throws Exception {
        MainActivity activity = StandIn.launchMain();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull("cast button", menu.findItem(R.id.media_route_menu_item));
        assertNotNull("its action view", menu.findItem(R.id.media_route_menu_item).getActionView());
        // Asserts that the cast framework has no shared instance in this environment, which is the
        // case the rest of the test depends on.
        assertNull("no CastContext without Play services", CastContext.getSharedInstance());

        LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(0).performClick();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        // Success needs both a local media item and isCasting false, so neither one alone is
        // enough.
        StandIn.await("played locally", () -> LiveTvTest.exoPlayer(player) != null
                && LiveTvTest.exoPlayer(player).getCurrentMediaItem() != null && !player.isCasting());
    }
}
