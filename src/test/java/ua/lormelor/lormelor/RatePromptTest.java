/*
 * Checks the rate prompt end to end: signed-in start, a preset counter, a click on the drawer's
 * cinema row, then the dialog's positive button. The counter is written before MainActivity
 * launches, so this click is the twentieth. The store intent is then read from the activity's
 * shadow.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;

/** The 20th opening of a cinema module asks for a rating; yes opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends WithStandIn {
    @Test
    public void twentiethModuleOpeningAsksForRating() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        StandIn.startSignedIn();
        // 19 openings counted on earlier runs
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ua.prosto.tv.actions_to_rate", 19).commit();
        MainActivity activity = StandIn.launchMain();

        View cinema = ChannelGridTest.drawerRow(activity.findViewById(R.id.nav_view), activity.getString(R.string.cinema));
        assertNotNull("Cinema in the drawer", cinema);
        cinema.performClick();
        // One second of looper time lets the module open and the dialog appear before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull("rate prompt", dialog);
        assertEquals(activity.getString(R.string.rate_title), dialog.getTitleView().getText().toString());
        // The positive button must start a view of the store URI built from the app's own package
        // name.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
