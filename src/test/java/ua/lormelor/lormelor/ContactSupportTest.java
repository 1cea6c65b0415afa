package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import app.notification.dialog.ContactSupportDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Settings → write to support; the dialog's checks before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest extends WithStandIn {
    /** Without a contact, then with a too short message, the dialog refuses and stays open; with both it sends, signed out. */
    @Test
    public void emptyMessageRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        DialogFragment dialog = openDialog(main);
        assertTrue(dialog instanceof ContactSupportDialog);
        View view = dialog.requireView();
        // The first OK is pressed with both fields untouched, so the missing contact is reported
        // first.
        view.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.enter_your_contact_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.email_input)).setText("viewer@example.com");
        ((EditText) view.findViewById(R.id.message_input)).setText("");
        view.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.error_detail_message_min_10), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) view.findViewById(R.id.message_input)).setText("No picture on Kids Land");
        view.findViewById(R.id.ok_button).performClick();
        StandIn.await("sent signed out", () -> server.supportRequests().toString().contains("viewer@example.com: "));
    }

    /** With the stand-in unreachable, sending shows an error to try later and the dialog stays open, with no success toast. */
    @Test
    public void unreachableRequestNotSuccessful() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        DialogFragment dialog = openDialog(main);
        View view = dialog.requireView();
        ((EditText) view.findViewById(R.id.email_input)).setText("viewer@example.com");
        ((EditText) view.findViewById(R.id.message_input)).setText("No picture on Kids Land");
        server.stop(); // no network
        try {
            view.findViewById(R.id.ok_button).performClick();
            // Waits for any outcome: the dialog closing or a MaterialDialog appearing. The
            // assertions below then tell which outcome happened.
            StandIn.await("answered", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing()
                    || ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        } finally {
            server = StandIn.start(); // for the other tests of the class
        }
        assertNotEquals("no success toast", main.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        assertTrue("the contact dialog stays open", dialog.getDialog() != null && dialog.getDialog().isShowing());
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The error dialog's content must be the try-later text.
        assertEquals(main.getString(R.string.error_try_later_text), error.getContentView().getText().toString());
    }

    /** Settings → write to support: the contact dialog. */
    private static DialogFragment openDialog(MainActivity main) throws InterruptedException {
        SupportSettingsFragment fragment = SupportTest.openSettings(main);
        fragment.findPreference("write_support").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
    }
}
