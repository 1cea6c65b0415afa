/*
 * Builds the main screen, opens settings, clicks the help preference, picks the second entry of
 * the choice dialog and confirms it, then checks the title and text of the dialog that follows.
 * The main looper is idled after each click so that the next dialog exists before
 * ShadowDialog.getLatestDialog reads it.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Settings → help → the product chosen is explained. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends WithStandIn {
    @Test
    public void helpForVideoOnDemand() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        SupportSettingsFragment fragment = SupportTest.openSettings(main);

        fragment.findPreference("help").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the entry whose help the assertions below expect: the title "Video on demand"
        // and the product_help_vod string.
        choice.setSelectedIndex(1);
        choice.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Video on demand", help.getTitleView().getText().toString());
        assertEquals(main.getString(R.string.product_help_vod), help.getContentView().getText().toString());
    }
}
