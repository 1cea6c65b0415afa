package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import api.ApiClient;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.lormelor.common.models.Channel;
import ua.lormelor.lormelor.activities.MainActivity;
import vod.provider.ChannelManager;
import vod.provider.IspManager;

/** A channel starred in the grid, then unstarred among the favourites, reaches the stand-in both times, as a reload shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class FavoriteChannelsTest extends WithStandIn {
    @Test
    public void starredChannelComesBackAsFavouriteOnReload() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        StandIn.startSignedIn();

        MainActivity activity = StandIn.launchMain();
        ChannelGridTest.drawerRow(activity.findViewById(R.id.nav_view), activity.getString(R.string.tv_channels)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View grid = activity.findViewById(R.id.fragment_placeholder);
        ChannelGridTest.drawerRow(grid, "All channels").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View row = ChannelGridTest.drawerRow(grid, "Kids Land");
        assertNotNull("Kids Land in the grid", row);
        row.findViewById(R.id.in_favorites).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // a reload (as after a sign-in: the ISP settings afresh) takes the playlist from the stand-in
        ChannelManager.clear();
        IspManager.stop();
        IspManager.start(app);
        StandIn.await("channels reloaded", () -> favourite(103) != null);
        assertTrue("Kids Land a favourite after reload", favourite(103));

        // remove: its star in the favourites category takes it out, on the stand-in too
        ChannelGridTest.drawerRow(grid, activity.getString(R.string.favorite_channels_category_title)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.await("Kids Land among the favourites", () -> ChannelGridTest.drawerRow(grid, "Kids Land") != null);
        ChannelGridTest.drawerRow(grid, "Kids Land").findViewById(R.id.in_favorites).performClick();
        // the favourites left empty, the grid goes back to all channels
        StandIn.await("all channels shown", () -> ChannelGridTest.drawerRow(grid, "News 24 HD") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ChannelManager.clear();
        IspManager.stop();
        IspManager.start(app);
        StandIn.await("channels reloaded", () -> favourite(103) != null);
        assertFalse("Kids Land no favourite after reload", favourite(103));
    }

    private static Boolean favourite(int id) {
        List<Channel> channels = ChannelManager.getAllChannels();
        if (channels == null) return null;
        for (Channel c : channels) if (c.getId() == id) return c.isFavorite();
        return null;
    }
}
