/*
 * Plays a radio channel and checks that the buttons of RadioControlService's foreground
 * notification act on the player, even after the activity is paused and stopped. The test creates
 * the service itself and registers its binder with the shadow application, so the activity's
 * bindService receives it. A press sends the button's PendingIntent, then hands the recorded start
 * intent to onStartCommand by hand, because Robolectric only records started services. Action
 * indexes 0, 1 and 2 are used as previous, play or pause, and next.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;
import ua.lormelor.lormelor.service.RadioControlService;

/** A radio channel starts RadioControlService's notification; it plays on after Home, and the buttons act on the player. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest extends WithStandIn {
    @Test
    public void radioNotificationButtonsControlThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // From API 33 posting notifications is a runtime permission, so it is granted before the
        // service posts one.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the host's part: bindService reaches the service's onBind
        RadioControlService service = Robolectric.setupService(RadioControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioControlService.class), service.onBind(null));

        MainActivity activity = StandIn.launchMain();
        // The row's second child is the radio channel; the first is the channel the other tests
        // play.
        View radio = LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(1);
        radio.performClick();
        StandIn.await("radio notification", () -> shadowOf(service).getLastForegroundNotification() != null
                && "Radio Wave".contentEquals(title(shadowOf(service).getLastForegroundNotification())));
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        StandIn.await("radio playing", () -> LiveTvTest.exoPlayer(player) != null
                && LiveTvTest.exoPlayer(player).getPlayWhenReady());

        // Home: the activity stops; the radio goes on and its notification still controls it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Pause and then stop, in that order, is the sequence an activity goes through on Home.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        assertTrue("plays on after Home", LiveTvTest.exoPlayer(player) != null && LiveTvTest.exoPlayer(player).getPlayWhenReady());
        press(service, 1); // pause
        StandIn.await("paused", () -> !LiveTvTest.exoPlayer(player).getPlayWhenReady());
        // After pausing, the middle action is titled "Play", so the notification is rebuilt from
        // the player's state.
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[1].title.toString());

        press(service, 1); // play
        StandIn.await("playing again", () -> LiveTvTest.exoPlayer(player).getPlayWhenReady());

        press(service, 2); // next
        StandIn.await("next channel", () -> !"Radio Wave".equals(player.getCurrentChannel().getName()));
        // The channel that next reached is kept to compare with where previous goes.
        String next = player.getCurrentChannel().getName();
        // Tapping the radio again makes previous start from the same channel that next did.
        radio.performClick();
        StandIn.await("radio again", () -> "Radio Wave".equals(player.getCurrentChannel().getName()));
        press(service, 0); // previous
        StandIn.await("previous channel", () -> !"Radio Wave".equals(player.getCurrentChannel().getName()));
        // Previous and next from the same radio channel must not land on the same neighbour.
        assertNotEquals(next, player.getCurrentChannel().getName());
    }

    /** The user taps the notification's button: its PendingIntent starts the service with the button's extra. */
    private static void press(RadioControlService service, int action) throws Exception {
        shadowOf(service).getLastForegroundNotification().actions[action].actionIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other started services recorded on the way are skipped until one carries the
        // notification's extra.
        while (started != null && !started.hasExtra("radio_control_extras")) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Flags 0 and start id 1 are passed as if the system had delivered the start.
        service.onStartCommand(started, 0, 1);
    }

    private static CharSequence title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE);
    }
}
