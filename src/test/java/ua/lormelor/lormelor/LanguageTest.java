/*
 * Opens settings through the drawer's settings row, sets the language list preference to "4", and
 * checks three effects: a broadcast with the LanguageChanged action was sent, both the settings
 * activity and the first main activity were destroyed, and the main activity now held by the
 * controller has the "bg" locale. The first instance is kept in `first` because main.get() returns
 * the recreated one afterwards.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.preference.ListPreference;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SettingsActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Another language chosen in the settings; the screens come back in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends WithStandIn {
    @Test
    public void languageChosenInSettings() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await("App ready", App::isReady);
        MainActivity first = main.get();
        View drawer = main.get().findViewById(R.id.drawer_fragment_placeholder);
        String settings = main.get().getString(R.string.settings);
        StandIn.await("settings row", () -> SettingsTest.find(drawer, settings) != null);
        SettingsTest.clickable(SettingsTest.find(drawer, settings)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings activity is not run by the click; the test builds it from the intent the
        // click queued.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SupportSettingsFragment fragment = (SupportSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        ListPreference language = fragment.findPreference("language");
        // The assertion at the end expects this entry value to give the "bg" language.
        language.setValue("4");
        shadowOf(Looper.getMainLooper()).idle();

        boolean sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "li.prostotv.mob.Broadcast.LanguageChanged".equals(i.getAction()));
        assertTrue("LanguageChanged sent", sent);
        assertTrue("settings recreated", activity.isDestroyed());
        // Checked on `first`, the instance captured before the change, not on main.get().
        StandIn.await("main screen recreated", first::isDestroyed);
        assertEquals("bg", main.get().getResources().getConfiguration().locale.getLanguage());
    }
}
