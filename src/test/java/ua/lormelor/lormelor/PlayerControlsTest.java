/*
 * Drives one landscape session through the player's controls in a fixed order: sign in, tap the
 * first channel of the home page's "Available channels" row, wait until its player plays, then
 * check the right-edge swipe, mute, share, the settings button, parental control and the lock.
 * Every step after the first works on the same activity, fragment and view, so all of them depend
 * on the playback started at the top. Touches are single MotionEvents built by touch and sent
 * straight to the target view.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import api.ApiClient;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.lormelor.common.models.ParentControl;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** The player's controls in landscape: edge swipe for volume, mute, share, lock, parental control. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerControlsTest extends WithStandIn {
    @SuppressWarnings("unchecked")
    @Test
    public void playerControlsAct() throws Exception {
        StandIn.startSignedIn();
        MainActivity activity = StandIn.launchMain();
        LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(0).performClick();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        StandIn.await("playing", player::isPlaying);
        View root = player.requireView();

        // a vertical swipe up along the right edge raises the volume
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at a known 5, so the later check that it rose does not depend on the
        // device's default level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View surface = root.findViewById(R.id.gesture_surface);
        // The swipe runs along a column 5 pixels inside the right edge of the display.
        float x = activity.getResources().getDisplayMetrics().widthPixels - 5;
        touch(surface, MotionEvent.ACTION_DOWN, x, 400);
        // From 390 down to 200 in steps of 10 gives 20 MOVE events, a 200-pixel upward drag after
        // the DOWN at 400.
        for (int y = 390; y >= 200; y -= 10) touch(surface, MotionEvent.ACTION_MOVE, x, y);
        touch(surface, MotionEvent.ACTION_UP, x, 200);
        assertTrue("volume raised", audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);

        // Only ACTION_DOWN is sent; the mute and share buttons are expected to act on it with no
        // UP.
        touch(root.findViewById(R.id.video_mute), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(0f, LiveTvTest.exoPlayer(player).getVolume(), 0f);

        touch(root.findViewById(R.id.video_share), MotionEvent.ACTION_DOWN, 1, 1);
        // The share button starts a chooser, and the intent that carries the text is wrapped in
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends in 103, the id of the channel that plays and the one later looked
        // for in the parental-control list.
        assertEquals("https://watch.example/channels/103", send.getStringExtra(Intent.EXTRA_TEXT));

        // the stand-in's stream has one rendition: no quality to choose, the settings button stays off
        assertFalse("video settings off", root.findViewById(R.id.video_settigs).isEnabled());

        root.findViewById(R.id.parent_control).performClick();
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals.
        List<Integer>[] controlled = new List[1];
        StandIn.await("parental control on the stand-in", () -> {
            ApiClient.getParentControl(new Callback<ParentControl>() {
                @Override
                public void onResponse(Call<ParentControl> call, Response<ParentControl> response) {
                    controlled[0] = response.body().getChannels();
                }

                @Override
                public void onFailure(Call<ParentControl> call, Throwable t) {
                }
            });
            // Idling the main looper for 300 ms lets the callback, which Retrofit delivers on the
            // main thread, run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // False while no response has come or the list lacks 103, so await fetches again;
            // onFailure leaves controlled[0] unchanged.
            return controlled[0] != null && controlled[0].contains(103);
        });

        root.findViewById(R.id.lock_screen).performClick();
        assertTrue("locked", player.isLocked());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; recycle returns the pooled
        // event once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
