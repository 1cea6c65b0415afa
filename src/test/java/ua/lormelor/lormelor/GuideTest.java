/*
 * Launches the main screen, taps the first channel of the "Available channels" row, and checks
 * that the fragment below the player comes to show one of two programme titles; the lookups come
 * from LiveTvTest.rowUnder and ChannelGridTest.texts.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;

/** Below the player of a tapped channel, the guide lists the stand-in's programmes of that channel. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends WithStandIn {
    @Test
    public void guideBelowThePlayerListsTheChannelsProgrammes() throws Exception {
        MainActivity activity = StandIn.launchMain();
        RecyclerView row = LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels");
        row.getChildAt(0).performClick();

        View below = activity.findViewById(R.id.below_host_fragment);
        // A new StringBuilder is filled on every check, so text gathered in an earlier pass never
        // counts; either title is enough to pass.
        StandIn.await("guide shows Kids Land's programmes", () -> {
            StringBuilder texts = new StringBuilder();
            ChannelGridTest.texts(below, texts);
            return texts.toString().contains("Science for Kids") || texts.toString().contains("Fairy Tales");
        });
    }
}
