/*
 * Checks through Robolectric that an adult channel asks for the parental PIN before it plays. The
 * PIN is stored in default shared preferences before the activity is built. The test then opens
 * the all-channels grid and clicks its items until a PinDialog appears. It types a wrong code and
 * then the right one into that dialog. The main looper is idled after each click or text change so
 * that queued UI work runs before the assertions.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.notification.dialog.PinDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ua.lormelor.lormelor.activities.MainActivity;

/** With a PIN code stored by the settings, an adult channel asks for it first. */
@RunWith(RobolectricTestRunner.class)
public class AdultPinTest extends WithStandIn {
    /** All channels → the channels tapped in turn: the adult one asks for the PIN; wrong refused, right plays. */
    @Test
    public void pinBeforeAdultChannel() throws Exception {
        // commit writes synchronously, so the PIN is already stored when MainActivity is built on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pinCode", "4321").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        View root = main.getWindow().getDecorView();
        // Polls the whole view tree until an "All channels" entry exists; find and clickable are
        // SettingsTest helpers.
        StandIn.await("all channels", () -> SettingsTest.find(root, "All channels") != null);
        SettingsTest.clickable(SettingsTest.find(root, "All channels")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is found as the last shown RecyclerView in the tree after the tap.
        RecyclerView grid = last(root);
        StandIn.await("channel grid", () -> grid.getChildCount() > 0);
        // The grid shows logos only: the channels are tapped in turn until one asks for the PIN.
        for (int i = 0; i < grid.getChildCount() && !(ShadowDialog.getLatestDialog() instanceof PinDialog); i++) {
            grid.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PinDialog);
        EditText input = dialog.findViewById(R.id.input_pin);
        // No button is pressed: setting the text is what the test expects to start the check, and
        // the idle lets it run.
        input.setText("1111");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.profile_parent_control_invalid_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("4321");
        shadowOf(Looper.getMainLooper()).idle();
        // The right code closes the dialog, and the wait below confirms that the adult channel
        // becomes the current one.
        assertFalse(dialog.isShowing());
        StandIn.await("adult channel playing", () -> main.getCurrentChannel() != null
                && "Night Club 18+".equals(main.getCurrentChannel().getName()));
    }

    /**
     * Depth-first search in which each later shown RecyclerView replaces the earlier match, so the
     * last one wins; with A then B both shown under the root, B is returned, and null if none is
     * shown.
     */
    private static RecyclerView last(View v) {
        RecyclerView found = v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = last(((ViewGroup) v).getChildAt(i));
                if (r != null) found = r;
            }
        }
        return found;
    }
}
