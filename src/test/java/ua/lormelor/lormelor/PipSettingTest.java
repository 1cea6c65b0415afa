package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.preference.SwitchPreference;
import androidx.test.platform.app.InstrumentationRegistry;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** The picture-in-picture switch decides whether leaving the app during playback goes to PiP. */
@RunWith(RobolectricTestRunner.class)
public class PipSettingTest extends WithStandIn {
    /** Switch off (the default): leaving while a channel plays keeps the app as it is; switched on: PiP. */
    @Test
    public void pipSwitch() throws Exception {
        MainActivity main = StandIn.launchMain();
        playFreeChannel(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        assertFalse(main.isInPictureInPictureMode());

        SwitchPreference pip = SupportTest.openSettings(main).findPreference("usePiP");
        pip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pip.isChecked());
        playFreeChannel(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(main);
        assertTrue(main.isInPictureInPictureMode());
    }

    /** The home page's first available channel, tapped, until its player plays. */
    private static PlayerFragment playFreeChannel(MainActivity main) throws InterruptedException {
        LiveTvTest.rowUnder(main.getWindow().getDecorView(), "Available channels").getChildAt(0).performClick();
        PlayerFragment player = (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.player_host_fragment);
        StandIn.await("playing", player::isPlaying);
        return player;
    }
}
