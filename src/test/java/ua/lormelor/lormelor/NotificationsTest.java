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
import org.robolectric.RobolectricTestRunner;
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
        StandIn.await("countdown over", () -> root.findViewById(R.id.close).isShown());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ua.lormelor.lormelor.activities.SubscribeActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog(main) == null || !dialog(main).isAdded());
    }

    private static NotificationDialog dialog(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationDialog) return (NotificationDialog) f;
        }
        return null;
    }
}
