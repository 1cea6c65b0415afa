package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import backend.BackendServer;
import com.utg.prostotv.mobile.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** T13: leaving the app while a channel plays goes to picture-in-picture only with the usePiP setting on. */
@RunWith(RobolectricTestRunner.class)
public class PipTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void leavingThePlayingAppEntersPipWhenUsePipIsOn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIn.await("App ready", App::isReady);
        StandIn.await("splash gone", () -> !activity.findViewById(R.id.splash).isShown());
        LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "Available channels").getChildAt(0).performClick();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        StandIn.await("playing", player::isPlaying);

        controller.userLeaving();
        assertFalse("no PiP with usePiP off", activity.isInPictureInPictureMode());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("usePiP", true).commit();
        controller.userLeaving();
        assertTrue("PiP with usePiP on", activity.isInPictureInPictureMode());
    }
}
