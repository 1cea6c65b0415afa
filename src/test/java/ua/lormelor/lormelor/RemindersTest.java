/*
 * Follows a reminder from the programme guide to the notification that reopens the app. A channel
 * is picked from the live-TV row, and a visible reminder badge in the guide below the player is
 * tapped. The notification permission request is then answered by hand, and the scheduled alarm's
 * PendingIntent is sent to post the notification. A second tap on the badge must cancel both.
 * Then, with the activity destroyed, the notification's content intent must start a new
 * MainActivity that plays the reminded channel.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** A programme's reminder badge in the guide → alarm → NotificationPublisher's notification → the channel. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends WithStandIn {
    @Test
    public void reminderBadgeSchedulesAlarmWhoseNotificationOpensTheChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIn.await("App ready", App::isReady);
        StandIn.await("splash gone", () -> !activity.findViewById(R.id.splash).isShown());
        // Tapping the first available channel opens its player and the guide below it.
        LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(0).performClick();

        View below = activity.findViewById(R.id.below_host_fragment);
        // the second upcoming programme: it starts more than 5 minutes ahead, so the fired reminder
        // stays set until its programme starts; late in the day it is on tomorrow's tab
        List<View> badges = new ArrayList<>();
        // The guide's RecyclerView fills in asynchronously, so badges are gathered only once it
        // has rows.
        StandIn.await("guide rows", () -> below.findViewById(R.id.full_program) != null
                && ((RecyclerView) below.findViewById(R.id.full_program)).getChildCount() > 0);
        visibleBadges(below, badges);
        // Fewer than two visible badges leaves no second upcoming programme today, so the next
        // day's tab is selected. The wait below collects the badges again because the rows are
        // rebuilt.
        if (badges.size() < 2) {
            TabLayout days = LiveTvTest.find(below, TabLayout.class);
            days.getTabAt(days.getSelectedTabPosition() + 1).select();
        }
        StandIn.await("upcoming programmes' badges", () -> {
            badges.clear();
            visibleBadges(below, badges);
            return badges.size() >= 2;
        });
        // The second badge is kept so the later tap toggles the very same reminder off.
        View[] badge = {badges.get(1)};
        badge[0].performClick();
        // the system asks for the notification permission; the user allows it and the tap goes on
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting in the shadow does not continue the tap by itself. The activity's result
        // callback is called with the request's own code so the reminder gets set.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        StandIn.await("alarm scheduled", () -> alarms.peekNextScheduledAlarm() != null);
        // Sending the alarm's operation plays the part of the alarm going off, which is what posts
        // the notification.
        alarms.peekNextScheduledAlarm().operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await("notification posted", () -> shadowOf(manager).getAllNotifications().size() == 1);
        PendingIntent tap = shadowOf(manager).getAllNotifications().get(0).contentIntent;

        // Tapping the same badge again must undo the reminder: the pending alarm and the already
        // posted notification are both cleared.
        badge[0].performClick();
        assertTrue("alarm cancelled", alarms.getScheduledAlarms().isEmpty());
        assertTrue("notification removed", shadowOf(manager).getAllNotifications().isEmpty());

        // the notification's tap, the app closed meanwhile, starts it on the reminded channel
        controller.pause().stop().destroy();
        // With the first activity destroyed, the content intent must start a fresh MainActivity.
        // It is taken from the app's started-activity queue and built by hand.
        tap.send();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        PlayerFragment player = (PlayerFragment) opened.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        StandIn.await("reminded channel plays", () -> LiveTvTest.exoPlayer(player) != null
                && LiveTvTest.exoPlayer(player).getCurrentMediaItem() != null);
        assertEquals("Kids Land", player.getCurrentChannel().getName());
    }

    /**
     * Depth-first walk that collects every shown view with the reminder-badge id in layout order,
     * so index 1 is the second visible badge.
     */
    private static void visibleBadges(View view, List<View> out) {
        if (view.getId() == R.id.in_reminders && view.isShown()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleBadges(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
