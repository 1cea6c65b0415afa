package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;
import vod.player.VideoPlayerFragment;

/** Signed in, so in its own JVM: the VOD player started from a video's detail page. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest extends WithStandIn {
    private static String token;

    /** Play on the detail page requests the stream from the stand-in and prepares ExoPlayer with it. */
    @Test
    public void playPreparesTheStandInsStream() throws Exception {
        VideoPlayerFragment player = play();
        assertTrue(uri(player), uri(player).startsWith(server.baseUrl() + "hls/vod/1001/index.m3u8"));
    }

    /** The settings dialog's quality plays that bitrate's stream; another audio requests the stream again. */
    @Test
    public void settingsChangeQualityAndAudio() throws Exception {
        VideoPlayerFragment player = play();
        player.requireView().findViewById(R.id.settings).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View list = dialog.findViewById(R.id.list);
        StandIn.await("qualities listed", () -> VodTest.texts(list).contains("800"));
        clickRow(list, "800");
        StandIn.await("800 kb/s stream prepared", () -> uri(player).endsWith("&bitrate=800"));
        clickRow(list, "EN");
        StandIn.await("stream with English audio from the stand-in", () -> String.valueOf(stream(player)).contains("nameDisplay=EN, requireSubtitles=false, isActive=true"));
    }

    /** A subtitle track picked in the settings dialog shows the cue of the SRT at its src at the cue's time. */
    @Test
    public void subtitlesShowTheSrtCue() throws Exception {
        VideoPlayerFragment player = play();
        player.requireView().findViewById(R.id.settings).performClick();
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        StandIn.await("subtitles listed", () -> row(list, "FR") != null);
        clickRow(list, "FR");
        exo(player).seekTo(3_000L);
        TextView subtitles = player.requireView().findViewById(R.id.subtitles);
        StandIn.await("cue shown", () -> "Subtitles of stream 1001 (fr)".contentEquals(subtitles.getText()));
    }

    /** A stream with a single subtitle track still lists the subtitle section, and picking the track shows its cue. */
    @Test
    public void singleSubtitleTrackCanBeTurnedOn() throws Exception {
        VideoPlayerFragment player = play(R.id.play, "Mountains of Light", "A documentary about the Carpathians.");
        player.requireView().findViewById(R.id.settings).performClick();
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        StandIn.await("qualities listed", () -> row(list, "800") != null);
        StandIn.await("subtitle section with its one track", () -> row(list, "Subtitles") != null && row(list, "EN") != null);
        clickRow(list, "EN");
        exo(player).seekTo(3_000L);
        TextView subtitles = player.requireView().findViewById(R.id.subtitles);
        StandIn.await("cue shown", () -> "Subtitles of stream 1003 (en)".contentEquals(subtitles.getText()));
    }

    /** Closing the player sends the watched position to the stand-in (GET stats); the detail then offers to continue, and play resumes there. */
    @Test
    public void statsReachTheStandIn() throws Exception {
        // Not The Quiet River: the progress left at the class's stand-in would resume the other tests' plays.
        VideoPlayerFragment player = play(R.id.play, "Mountains of Light", "A documentary about the Carpathians.");
        VideoActivity video = (VideoActivity) player.requireActivity();
        exo(player).seekTo(420_000L);
        StandIn.await("position read by the player", () -> player.getPlaybackPosition() / 1000 == 420);
        video.getOnBackPressedDispatcher().onBackPressed();
        StandIn.await("player closed", () -> playerOf(video) == null);
        StandIn.await("position at the stand-in", () -> history().contains("\"watched\":420,"));
        StandIn.await("continue offered", () -> video.findViewById(R.id.continue_text).isShown());
        video.findViewById(R.id.play).performClick();
        StandIn.await("reopened where it was", () -> exo(playerOf(video)) != null && exo(playerOf(video)).getCurrentPosition() / 1000 == 420);
    }

    /**
     * Scrubbing the time bar shows the thumbnail ThumbnailProvider took from the stream's
     * preview track at the stand-in. The bar learns the duration at the first rendered frame, which
     * needs a device's decoder: the test hands it the player's duration instead.
     */
    @Test
    public void scrubShowsThumbnail() throws Exception {
        VideoPlayerFragment player = play();
        StandIn.await("duration known", () -> exo(player).getDuration() > 0);
        com.google.android.exoplayer2.ui.DefaultTimeBar bar = player.requireView().findViewById(R.id.time_bar);
        bar.setDuration(exo(player).getDuration());
        StandIn.await("controls hidden", () -> !bar.isShown());
        View surface = player.requireView().findViewById(R.id.rewind);
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        StandIn.await("controls shown by a tap", () -> bar.isShown() && bar.getWidth() > 0);
        android.widget.ImageView thumb = player.requireView().findViewById(R.id.thumb_image);
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        StandIn.await("thumbnail shown", () -> {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() / 4f + 1, y, 0));
            return thumb.getVisibility() == View.VISIBLE && thumb.getDrawable() != null;
        });
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 4f + 1, y, 0));
    }

    /**
     * A recommended video picked in the player keeps the first one's position: back closes the
     * new player, back again reopens the first video where it was.
     */
    @Test
    public void positionKeptOnTheWayBack() throws Exception {
        VideoPlayerFragment player = play();
        VideoActivity video = (VideoActivity) player.requireActivity();
        exo(player).seekTo(600_000L);
        StandIn.await("position read by the player", () -> player.getPlaybackPosition() / 1000 == 600);
        player.requireView().findViewById(R.id.menu).performClick();
        View list = player.requireView().findViewById(R.id.list);
        StandIn.await("recommended listed", () -> VodTest.texts(list).contains("City of Dreams"));
        clickRow(list, "City of Dreams");
        StandIn.await("player of the recommended video", () -> playerOf(video) != null && playerOf(video) != player);
        video.getOnBackPressedDispatcher().onBackPressed();
        StandIn.await("player closed", () -> playerOf(video) == null);
        video.getOnBackPressedDispatcher().onBackPressed();
        StandIn.await("first video again", () -> exo(playerOf(video)) != null && exo(playerOf(video)).getCurrentMediaItem() != null);
        assertTrue(uri(playerOf(video)), uri(playerOf(video)).contains("hls/vod/1001/"));
        assertEquals(600L, exo(playerOf(video)).getCurrentPosition() / 1000);
    }

    /** The trailer button plays the trailer stream the stand-in gives for the video. */
    @Test
    public void trailerPlaysTheTrailerStream() throws Exception {
        VideoPlayerFragment player = play(R.id.trailer);
        assertTrue(uri(player), uri(player).startsWith(server.baseUrl() + "hls/trailer/1001/index.m3u8"));
    }

    /** "next" in the player of a serial's first episode requests and prepares the second episode's stream. */
    @Test
    public void nextEpisodePlaysTheNextStream() throws Exception {
        backend.PaidForTests.subscribeRecurrent(server, "new@example.com", 1); // the serial is paid
        VideoPlayerFragment player = play(R.id.play, "City of Dreams", "Life of four friends in Kyiv.");
        assertTrue(uri(player), uri(player).startsWith(server.baseUrl() + "hls/vod/4001/index.m3u8"));
        player.requireView().findViewById(R.id.next).performClick();
        StandIn.await("second episode prepared", () -> uri(player).startsWith(server.baseUrl() + "hls/vod/4002/index.m3u8"));
    }

    static VideoPlayerFragment play() throws Exception {
        return play(R.id.play);
    }

    /** Signs the seed user in, opens "The Quiet River" from the home page's cinema row and presses the button (play or trailer). */
    static VideoPlayerFragment play(int button) throws Exception {
        return play(button, "The Quiet River", "A family returns to their village by the river.");
    }

    static VideoPlayerFragment play(int button, String title, String story) throws Exception {
        App app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        token = StandIn.startSignedIn();
        VideoActivity video = open(StandIn.launchMain(), title);
        View detail = video.getWindow().getDecorView();
        VodTest.awaitTexts(detail, story);
        video.findViewById(button).performClick();
        StandIn.await("player prepared", () -> exo(playerOf(video)) != null && exo(playerOf(video)).getCurrentMediaItem() != null);
        return playerOf(video);
    }

    /** The row of a list showing the title, scrolled to if the list holds it below the fold. */
    static View row(View list, String title) {
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) list;
        if (VodTest.find(list, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText())) == null && rv.getAdapter() != null) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View text = VodTest.find(list, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (text != null && !(text.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) text = (View) text.getParent();
        return text;
    }

    static void clickRow(View list, String title) {
        row(list, title).performClick();
    }

    /** The signed-in user's history at the stand-in. */
    static String history() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "vod/history").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps "The Quiet River" in the home page's cinema row and starts the VideoActivity it asks for. */
    static VideoActivity openQuietRiver(MainActivity activity) throws InterruptedException {
        return open(activity, "The Quiet River");
    }

    static VideoActivity open(MainActivity activity, String title) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        StandIn.await("home tabs", () -> VodTest.find(root, v -> v instanceof TabLayout && ((TabLayout) v).getTabCount() >= 2) != null);
        ((TabLayout) VodTest.find(root, v -> v instanceof TabLayout)).getTabAt(1).select();
        StandIn.await("cinema rows", () -> VodTest.texts(root).contains(title));
        View item = VodTest.find(root, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, started).setup().get();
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

    /** The stream the player holds (its audios as the stand-in marked them). */
    static Object stream(VideoPlayerFragment player) {
        try {
            Field f = VideoPlayerFragment.class.getDeclaredField("mStream");
            f.setAccessible(true);
            return f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String uri(VideoPlayerFragment player) {
        return exo(player).getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
