/*
 * Opens SettingsActivity the way a user does, from the drawer's Settings row, and checks what its
 * fragment shows and how the PIN preference behaves. The row is found by its text and clicked
 * through its nearest clickable ancestor. The started intent is then built into a real activity,
 * since Robolectric only records it. find and clickable are package-visible and reused by other
 * tests.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SettingsActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Settings reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithStandIn {
    /** Drawer → Settings: version, the stand-in's support contacts, PIN code set and stored. */
    @Test
    public void settingsFromDrawer() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await("App ready", App::isReady);
        View drawer = main.get().findViewById(R.id.drawer_fragment_placeholder);
        String settings = main.get().getString(R.string.settings);
        // The row may not be in the drawer right away, so it is awaited rather than looked up
        // once.
        StandIn.await("settings row", () -> find(drawer, settings) != null);
        clickable(find(drawer, settings)).performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportSettingsFragment fragment = (SupportSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("4.16.13 (7848)", fragment.findPreference("version").getSummary().toString());
        assertEquals("support@example.com", fragment.findPreference("support").getSummary().toString());
        assertEquals("+380440000000", fragment.findPreference("phone").getSummary().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        EditTextPreference pin = fragment.findPreference("pin_code");
        // The default PIN "0000" is asked first to switch the PIN off, then a new one is set.
        pin.setText("0000");
        shadowOf(Looper.getMainLooper()).idle();
        // Entering the current PIN clears the stored one. An empty string, not the default, proves
        // the key was actually written.
        assertEquals("", prefs.getString("pinCode", "0000"));
        pin.setText("4321");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4321", prefs.getString("pinCode", ""));
        // With a PIN set, the preference's title switches to the disable-PIN text.
        assertEquals(activity.getString(R.string.profile_parent_control_disable_pin), pin.getTitle().toString());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null if none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Climbs from a label to the nearest ancestor with a click listener, since rows may take
     * clicks on a container rather than the text. It stops at the topmost View if none has a
     * listener.
     */
    static View clickable(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }
}
