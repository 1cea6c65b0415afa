/*
 * Counts the items of the all-channels grid, switches the hideAdultChannels preference in
 * settings, and checks that the channel named "Night Club 18+" leaves ChannelManager and that the
 * reopened grid has exactly one item fewer. The first count is the baseline, so both counts go
 * through the same openAllChannels path.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.common.models.Channel;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;
import vod.provider.ChannelManager;

/** The setting that hides adult channels takes them out of the channel grid. */
@RunWith(RobolectricTestRunner.class)
public class HideAdultTest extends WithStandIn {
    @Test
    public void hideAdultChannels() throws Exception {
        MainActivity main = StandIn.launchMain();
        // Counted before the setting changes; the assertNotNull after it makes sure the adult
        // channel is there to be removed.
        int all = openAllChannels(main).getAdapter().getItemCount();
        assertNotNull(adult());

        SupportSettingsFragment settings = SupportTest.openSettings(main);
        SwitchPreference hide = settings.findPreference("hideAdultChannels");
        hide.performClick();
        // Idling lets the click's work run before ChannelManager is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adult());
        // Back on the main screen, the grid opened again lists one channel less.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(all - 1, openAllChannels(main).getAdapter().getItemCount());
    }

    private static RecyclerView openAllChannels(MainActivity main) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        StandIn.await("all channels", () -> SettingsTest.find(root, "All channels") != null);
        SettingsTest.clickable(SettingsTest.find(root, "All channels")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = shownGrid(root);
        StandIn.await("channel grid", () -> grid.getChildCount() > 0);
        return grid;
    }

    private static RecyclerView shownGrid(View v) {
        // Later matches overwrite found, so the last shown RecyclerView in depth-first order wins;
        // grids that are not shown are passed over.
        RecyclerView found = v instanceof RecyclerView && v.isShown() ? (RecyclerView) v : null;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) found = r;
            }
        }
        return found;
    }

    private static Channel adult() {
        // Exact name match; null when no channel has that name.
        for (Channel c : ChannelManager.getAllChannels()) if ("Night Club 18+".equals(c.getName())) return c;
        return null;
    }
}
