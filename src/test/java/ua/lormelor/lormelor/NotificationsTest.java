/*
 * Signs in, launches the main screen and pages through the NotificationDialog held by its fragment
 * manager: from the "Welcome" page to "New channel", whose "Show plans" action queues
 * SubscribeActivity and closes the dialog. The second test recreates the activity while the dialog
 * is open and checks that the restored dialog still shows its first page and can move on. The
 * dialog is looked up afresh on each check, since recreation replaces the fragment instance.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.notification.dialog.NotificationDialog;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ua.lormelor.lormelor.activities.MainActivity;

/** The stand-in's unread notifications shown after the start, page by page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends WithStandIn {
    /** Two unread: the first page, next, the second with its action, which opens the plans. */
    @Test
    public void notificationsPageByPage() throws Exception {
        StandIn.startSignedIn();
        MainActivity main = StandIn.launchMain();
        StandIn.await("dialog", () -> dialog(main) != null);
        View root = dialog(main).requireView();
        StandIn.await("first page", () -> SettingsTest.find(root, "Welcome") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.findViewById(R.id.next).performClick();
        StandIn.await("second page", () -> SettingsTest.find(root, "New channel") != null);
        View action = SettingsTest.find(root, "Show plans");
        // The action is clicked only once the close view is shown, the end of the countdown the
        // wait names.
        StandIn.await("countdown over", () -> root.findViewById(R.id.close).isShown());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ua.lormelor.lormelor.activities.SubscribeActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Either the dialog is gone from the fragment manager or it is no longer added; both count
        // as closed.
        assertTrue(dialog(main) == null || !dialog(main).isAdded());
    }

    /** A dialog restored with its recreated activity keeps its notifications, pages and their callback. */
    @Test
    public void notificationsPageByPageAfterRecreate() throws Exception {
        StandIn.startSignedIn("demo@example.com", "demo12345"); // unread still: the other case reads new@'s
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await("dialog", () -> dialog(controller.get()) != null);
        StandIn.await("first page", () -> SettingsTest.find(dialog(controller.get()).requireView(), "Welcome") != null);
        controller.recreate();
        MainActivity main = controller.get();
        // Both conditions are needed: the restored fragment can exist before its view is made, and
        // requireView would throw then.
        StandIn.await("dialog restored", () -> dialog(main) != null && dialog(main).getView() != null);
        View root = dialog(main).requireView();
        StandIn.await("restored first page", () -> SettingsTest.find(root, "Welcome") != null);
        View next = root.findViewById(R.id.next);
        // Clicked only once next is fully opaque, the state the wait calls unlocked.
        StandIn.await("restored first page unlocks the dialog", () -> next.getAlpha() == 1f);
        next.performClick();
        StandIn.await("second page", () -> SettingsTest.find(root, "New channel") != null);
    }

    private static NotificationDialog dialog(MainActivity main) {
        // First NotificationDialog among the activity's top-level fragments, or null; child
        // fragments are not searched.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationDialog) return (NotificationDialog) f;
        }
        return null;
    }
}
