/*
 * Taps the first channel of the "Available channels" row, then reads the ExoPlayer that
 * PlayerFragment keeps in a private field to check the live URL it was given and, after
 * "previous", the archive URL of the current programme. The static helpers exoPlayer and rowUnder
 * are also called by the guide, subscribe and mini-player tests in this package.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.utg.prostotv.mobile.R;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** Live playback, as a user taps a channel in the channel grid of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest extends WithStandIn {
    @Test
    public void freeChannelTapPlaysTheStandInsPlaybackUrl() throws Exception {
        MainActivity activity = StandIn.launchMain();

        // the home page's "Available channels" row: its first channel is the free Kids Land
        RecyclerView row = rowUnder(activity.getWindow().getDecorView(), "Available channels");
        assertNotNull("Available channels row", row);
        row.getChildAt(0).performClick();

        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        // The null check on the field guards the second call, which would throw while the player
        // has not been created.
        StandIn.await("player prepared", () -> exoPlayer(player) != null
                && exoPlayer(player).getCurrentMediaItem() != null);
        ExoPlayer exo = exoPlayer(player);
        String uri = exo.getCurrentMediaItem().localConfiguration.uri.toString();
        // Compared with startsWith, so anything appended after the index.m3u8 path still passes.
        assertTrue(uri, uri.startsWith(server.baseUrl() + "hls/live/103/index.m3u8"));
        // A buffering player counts only once its timeline has a window, that is once the playlist
        // has been read.
        StandIn.await("playlist loaded", () -> exo.getPlaybackState() == Player.STATE_READY
                || exo.getPlaybackState() == Player.STATE_BUFFERING && exo.getCurrentTimeline().getWindowCount() > 0);

        // "previous" at once starts the current programme from its start (the guide's programmes reach the player)
        StandIn.await("current programme", () -> player.getCurrentProgram() != null);
        // Built before the click from the programme current at that moment, and then used as the
        // prefix the new media item must start with.
        String timeshift = server.baseUrl() + "hls/archive/" + player.getCurrentProgram().getId() + "/";
        activity.findViewById(R.id.video_previous).performClick();
        StandIn.await("timeshift of the current programme", () -> exoPlayer(player).getCurrentMediaItem()
                .localConfiguration.uri.toString().startsWith(timeshift));
    }

    static ExoPlayer exoPlayer(PlayerFragment fragment) {
        try {
            // Reflection reads the private player field; a missing field turns into an
            // AssertionError, so the test fails rather than erroring.
            Field f = PlayerFragment.class.getDeclaredField("player");
            f.setAccessible(true);
            return (ExoPlayer) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The channel row under a home-page section title. */
    static RecyclerView rowUnder(View view, String title) {
        // Matches a TextView whose text equals the title exactly; its grandparent is taken as the
        // section, and the first RecyclerView inside it in depth-first order is the row.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            ViewGroup section = (ViewGroup) view.getParent().getParent();
            return find(section, RecyclerView.class);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = rowUnder(((ViewGroup) view).getChildAt(i), title);
                // The first match in child order ends the search, so with two sections of the same
                // title the earlier one is used.
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
