package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import backend.BackendServer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;
import vod.player.VideoPlayerFragment;
import vod.provider.UserSession;

/** V11 (signed in, so in its own JVM): the VOD player started from a video's detail page. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    private static BackendServer server;
    private static String token;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** V11: play on the detail page requests the stream from the stand-in and prepares ExoPlayer with it. */
    @Test
    public void playPreparesTheStandInsStream() throws Exception {
        VideoPlayerFragment player = play();
        assertTrue(uri(player), uri(player).startsWith(server.baseUrl() + "hls/vod/1001/index.m3u8"));
    }

    /** Signs the seed user in, opens "The Quiet River" from the home page's cinema row and presses play. */
    static VideoPlayerFragment play() throws Exception {
        App app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        token = StandIn.signIn("demo@example.com", "demo12345");
        UserSession.saveJwt(app, token);
        StandIn.await("user loaded", () -> UserSession.getUser() != null);
        app.onCreate(); // the next start of the program finds the stored JWT
        MainActivity activity = StandIn.launchMain();
        View root = activity.getWindow().getDecorView();
        StandIn.await("home tabs", () -> VodTest.find(root, v -> v instanceof TabLayout && ((TabLayout) v).getTabCount() >= 2) != null);
        ((TabLayout) VodTest.find(root, v -> v instanceof TabLayout)).getTabAt(1).select();
        StandIn.await("cinema rows", () -> VodTest.texts(root).contains("The Quiet River"));
        View item = VodTest.find(root, v -> v instanceof TextView && "The Quiet River".contentEquals(((TextView) v).getText()));
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        View detail = video.getWindow().getDecorView();
        VodTest.awaitTexts(detail, "A family returns to their village by the river.");
        video.findViewById(R.id.play).performClick();
        StandIn.await("player prepared", () -> exo(playerOf(video)) != null && exo(playerOf(video)).getCurrentMediaItem() != null);
        return playerOf(video);
    }

    static VideoPlayerFragment playerOf(VideoActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof VideoPlayerFragment) return (VideoPlayerFragment) child;
            }
        }
        return null;
    }

    static ExoPlayer exo(VideoPlayerFragment player) {
        if (player == null) return null;
        try {
            Field f = VideoPlayerFragment.class.getDeclaredField("mainPlayer");
            f.setAccessible(true);
            return (ExoPlayer) f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String uri(VideoPlayerFragment player) {
        return exo(player).getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
