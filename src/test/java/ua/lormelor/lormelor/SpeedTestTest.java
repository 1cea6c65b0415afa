package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.utg.prostotv.mobile.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SpeedTestActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;

/** Settings → speed test against the servers the stand-in lists. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest extends WithStandIn {
    /** The stand-in's two servers listed; the 4 MB one measured; the HD verdict follows the figure. */
    @Test
    public void speedTest() throws Exception {
        MainActivity main = StandIn.launchMain();
        SupportSettingsFragment settings = SupportTest.openSettings(main);
        settings.findPreference("speedtest").performClick();
        Intent next = shadowOf(settings.requireActivity()).getNextStartedActivity();
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, next).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIn.await("servers listed", () -> list.getChildCount() == 2);
        assertTrue(SettingsTest.find(list, "Loopback 1 MB") != null);

        SettingsTest.clickable(SettingsTest.find(list, "Loopback 4 MB")).performClick();
        TextView title = activity.findViewById(R.id.title);
        StandIn.await("result shown", () -> title.isShown() && list.isShown());
        // matches needs the whole title to fit; for example, "Your speed: 250 Mbit/s" gives 250 in
        // group 1.
        Matcher figure = Pattern.compile("Your speed: (\\d+) Mbit/s").matcher(title.getText());
        assertTrue(title.getText().toString(), figure.matches());
        int speed = Integer.parseInt(figure.group(1));
        // A zero figure would mean the download measured nothing.
        assertTrue("measured " + speed, speed > 0);
        // The expected verdict follows the figure: 9 or more gives the HD-enough text, 8 or less
        // the other one.
        assertEquals(activity.getString(speed > 8 ? R.string.speedtest_enough_hd : R.string.speedtest_not_enough_hd),
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // past 100 Mbit/s (as on loopback) the needle rests at the scale's end, 240 degrees
        assertTrue("gauge needle back at the start after " + speed + " Mbit/s", activity.findViewById(R.id.bar).getRotation() > 0);
    }
}
