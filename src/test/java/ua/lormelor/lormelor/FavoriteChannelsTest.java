package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import api.ApiClient;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import java.util.ArrayList;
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
import ua.lormelor.lormelor.adapters.AllChannelsHorizontalListAdapter;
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
        View grid = allChannels(activity);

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

    /** A channel added to the favourites leaves the mark of the strip below the player on the playing channel. */
    @Test
    public void addedFavouriteLeavesThePlayingChannelMarkedInTheStrip() throws Exception {
        StandIn.startSignedIn("demo@example.com", "demo12345"); // favourites of their own
        MainActivity activity = StandIn.launchMain();
        View grid = allChannels(activity);
        ChannelGridTest.drawerRow(grid, "Kids Land").findViewById(R.id.in_favorites).performClick();
        ChannelGridTest.drawerRow(grid, activity.getString(R.string.favorite_channels_category_title)).performClick();
        StandIn.await("Kids Land among the favourites", () -> ChannelGridTest.drawerRow(grid, "Kids Land") != null);
        ChannelGridTest.drawerRow(grid, "Kids Land").performClick();
        RecyclerView strip = activity.findViewById(R.id.below_host_fragment).findViewById(R.id.channels);
        StandIn.await("the playing Kids Land marked in the strip", () -> marked(strip).equals(List.of(103)));

        activity.toggleFavorite(ChannelManager.getChannelById(105)); // Radio Wave, as its star does
        StandIn.await("Radio Wave in the strip", () -> strip.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("only the playing Kids Land marked in the strip", List.of(103), marked(strip));
    }

    /** The channel grid, opened from the drawer, on its "All channels" category. */
    private static View allChannels(MainActivity activity) {
        ChannelGridTest.drawerRow(activity.findViewById(R.id.nav_view), activity.getString(R.string.tv_channels)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View grid = activity.findViewById(R.id.fragment_placeholder);
        ChannelGridTest.drawerRow(grid, "All channels").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grid;
    }

    /** The ids of the strip's rows that show the current-channel mark. */
    private static List<Integer> marked(RecyclerView strip) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (row.findViewById(R.id.current).getVisibility() != View.VISIBLE) continue;
            ids.add(((AllChannelsHorizontalListAdapter) strip.getAdapter()).getChannels().get(strip.getChildAdapterPosition(row)).getId());
        }
        return ids;
    }

    private static Boolean favourite(int id) {
        List<Channel> channels = ChannelManager.getAllChannels();
        if (channels == null) return null;
        for (Channel c : channels) if (c.getId() == id) return c.isFavorite();
        return null;
    }
}
