/*
 * Runs the support flow under Robolectric: StandIn signs a user in and launches the main screen,
 * openSettings walks the drawer into the settings screen, and the test fills in the support dialog
 * and checks what `server` recorded. The main looper is idled after each click so that queued
 * main-thread work runs before the next lookup.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SettingsActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Settings → write to support, sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends WithStandIn {
    /** Signed in: the contact comes from the account; the message reaches the stand-in and the dialog closes. */
    @Test
    public void messageSent() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        StandIn.startSignedIn();
        MainActivity main = StandIn.launchMain();
        SupportSettingsFragment fragment = openSettings(main);

        fragment.findPreference("write_support").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first child fragment, assuming the support dialog is the only one the click
        // added.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        View view = dialog.requireView();
        // The contact field is filled in from the signed-in account.
        assertEquals("new@example.com", ((EditText) view.findViewById(R.id.email_input)).getText().toString());
        ((EditText) view.findViewById(R.id.message_input)).setText("The picture freezes on Kids Land");
        view.findViewById(R.id.ok_button).performClick();
        // The send finishes off the main thread, so this waits until exactly one request is
        // recorded.
        StandIn.await("request received", () -> server.supportRequests().size() == 1);
        String request = server.supportRequests().get(0);
        // The recorded string begins with the contact and a colon, then holds the message and the
        // email followed by a quote.
        assertTrue(request, request.startsWith("new@example.com: ")
                && request.contains("The picture freezes on Kids Land") && request.contains("new@example.com\""));
        // Either a released dialog or a hidden one counts as closed.
        StandIn.await("dialog closed", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals(app.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
    }

    /** Drawer → Settings, as SettingsTest does it. */
    static SupportSettingsFragment openSettings(MainActivity main) throws InterruptedException {
        View drawer = main.findViewById(R.id.drawer_fragment_placeholder);
        String settings = main.getString(R.string.settings);
        RecyclerView list = drawer.findViewById(R.id.drawer_list);
        // Signed in, the drawer holds more rows: settings, the last, is scrolled to.
        StandIn.await("settings row", () -> {
            // Scrolls on every poll so that the last row gets bound; a row that is never bound is
            // never found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return SettingsTest.find(drawer, settings) != null;
        });
        SettingsTest.clickable(SettingsTest.find(drawer, settings)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SupportSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
