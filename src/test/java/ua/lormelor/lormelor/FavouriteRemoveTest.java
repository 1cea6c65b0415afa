package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ua.lormelor.common.models.Channel;
import ua.lormelor.lormelor.activities.MainActivity;
import vod.provider.ChannelManager;
import vod.provider.IspManager;

/** T6 remove: the star of a channel in the favourites category takes it out, on the stand-in too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class FavouriteRemoveTest extends WithStandIn {
    @Test
    public void unstarredFavouriteLeavesTheListAndStaysOutOnReload() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        StandIn.startSignedIn();
        MainActivity activity = StandIn.launchMain();
        ChannelGridTest.drawerRow(activity.findViewById(R.id.nav_view), activity.getString(R.string.tv_channels)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View grid = activity.findViewById(R.id.fragment_placeholder);
        ChannelGridTest.drawerRow(grid, "All channels").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChannelGridTest.drawerRow(grid, "Kids Land").findViewById(R.id.in_favorites).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ChannelGridTest.drawerRow(grid, activity.getString(R.string.favorite_channels_category_title)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = ChannelGridTest.drawerRow(grid, "Kids Land");
        assertNotNull("Kids Land among the favourites", row);
        row.findViewById(R.id.in_favorites).performClick();
        // the favourites left empty, the grid goes back to all channels
        StandIn.await("all channels shown", () -> ChannelGridTest.drawerRow(grid, "News 24 HD") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ChannelManager.clear();
        IspManager.stop();
        IspManager.start(app);
        StandIn.await("channels reloaded", () -> ChannelManager.getAllChannels() != null
                && ChannelManager.getChannelById(103) != null);
        Channel kids = ChannelManager.getChannelById(103);
        assertFalse("Kids Land no favourite after reload", kids.isFavorite());
    }
}
