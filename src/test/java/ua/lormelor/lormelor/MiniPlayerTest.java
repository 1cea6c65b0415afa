package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;
import ua.lormelor.lormelor.views.DragLayout;

/** The mini player (back press minimizes; play/pause, close) and D-pad zapping to the next channel. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest extends WithStandIn {
    @Test
    public void miniPlayerControlsThePlayer() throws Exception {
        MainActivity activity = StandIn.launchMain();
        // the free Radio Wave: a radio channel plays as soon as it is prepared (a video channel waits
        // for its first rendered frame, which only a device's decoder gives)
        PlayerFragment player = playFreeChannel(activity, 1);
        StandIn.await("radio playing", () -> LiveTvTest.exoPlayer(player).isPlaying());
        DragLayout drag = activity.findViewById(R.id.drag_layuot);

        activity.onBackPressed();
        StandIn.await("minimized", drag::isCollapsed);
        View small = activity.findViewById(R.id.small_description_area);
        StandIn.await("small description shown", () -> small.isShown() && small.getAlpha() > 0.99f);
        assertEquals("Radio Wave", ((TextView) small.findViewById(R.id.channel_name)).getText().toString());

        activity.findViewById(R.id.play_pause).performClick();
        StandIn.await("paused", () -> !LiveTvTest.exoPlayer(player).isPlaying());
        activity.findViewById(R.id.play_pause).performClick();
        StandIn.await("playing again", () -> LiveTvTest.exoPlayer(player).isPlaying());

        activity.findViewById(R.id.close_drag).performClick();
        StandIn.await("closed", drag::isHidden);
        assertTrue("player released", LiveTvTest.exoPlayer(player) == null);
    }

    @Test
    public void dpadRightZapsToTheNextChannel() throws Exception {
        MainActivity activity = StandIn.launchMain();
        PlayerFragment player = playFreeChannel(activity, 0); // Kids Land

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // with the seed, the channel after Kids Land is the free Radio Wave: its stand-in stream plays
        StandIn.await("next channel", () -> "Radio Wave".equals(player.getCurrentChannel().getName()));
        StandIn.await("next channel plays", () -> LiveTvTest.exoPlayer(player) != null
                && LiveTvTest.exoPlayer(player).isPlaying());
        String uri = LiveTvTest.exoPlayer(player).getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.startsWith(server.baseUrl() + "hls/live/105/"));
    }

    /** Taps a free channel in the home page's "Available channels" row and waits until the player is ready. */
    private static PlayerFragment playFreeChannel(MainActivity activity, int position) throws Exception {
        LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(position).performClick();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        DragLayout drag = activity.findViewById(R.id.drag_layuot);
        StandIn.await("playing", () -> player.isPlaying() && drag.isExpanded());
        return player;
    }
}
