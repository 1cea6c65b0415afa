/*
 * Starts MainActivity with a channel link and checks that the player prepares that channel's live
 * stream. It then sends a plans link and a catch-up link to the same activity through newIntent.
 * Robolectric records the activities these start without running them, so the test builds each one
 * from the recorded intent. It then checks the plans list and the recording's like and dislike
 * counts.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SubscribeActivity;
import ua.lormelor.lormelor.activities.VideoActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/**
 * A channel link starts the app on that channel's stream; a plans link opens the plans, listed while
 * signed out; a catch-up link opens the recording's detail with its like and dislike counts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends WithStandIn {
    @Test
    public void channelLinkPlaysTheChannelAndPlansLinkOpensPlans() throws Exception {
        // The link is only a URI: the channel id 103 is the last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/channels/103"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        StandIn.await("App ready", App::isReady);
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        StandIn.await("channel 103 prepared", () -> LiveTvTest.exoPlayer(player) != null
                && LiveTvTest.exoPlayer(player).getCurrentMediaItem() != null);
        assertEquals("Kids Land", player.getCurrentChannel().getName());
        String uri = LiveTvTest.exoPlayer(player).getCurrentMediaItem().localConfiguration.uri.toString();
        assertEquals(true, uri.startsWith(server.baseUrl() + "hls/live/103/"));

        // newIntent delivers the link to the running activity, as a second link would be delivered
        // while the app is open.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/plans")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("plans opened", next);
        assertEquals("ua.lormelor.lormelor.activities.SubscribeActivity", next.getComponent().getClassName());
        // The recorded intent is launched by hand, since Robolectric only records started
        // activities.
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class, next).setup().get();
        StandIn.await("plans listed signed out", () -> plans.findViewById(R.id.plan_title) != null && plans.findViewById(R.id.plan_title).isShown());

        // Channel 101's first programme of yesterday (the stand-in's programme ids), a recording.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/catchup/10100200")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoActivity detail = Robolectric.buildActivity(VideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView likes = detail.findViewById(R.id.like_cnt);
        // Waits for the like count to be filled in, then expects zero likes and zero dislikes.
        StandIn.await("catch-up detail shown", () -> likes.getText().length() > 0);
        assertEquals("0", likes.getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.dislike_cnt)).getText().toString());
    }
}
