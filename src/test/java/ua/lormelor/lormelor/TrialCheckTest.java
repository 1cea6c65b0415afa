package ua.lormelor.lormelor;

import static org.junit.Assert.assertTrue;

import android.view.View;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;

/** The CAS trial check on ChannelsUpdated shows the trial screen when the stand-in says the trial is over. */
@RunWith(RobolectricTestRunner.class)
public class TrialCheckTest extends WithStandIn {
    @Test
    public void trialOverShowsSevenDaysUsed() throws Exception {
        StandIn.startSignedIn("demo@example.com", "demo12345"); // the seed user whose trial is over

        MainActivity activity = StandIn.launchMain();

        View trial = activity.findViewById(R.id.trial_screen);
        StandIn.await("trial screen shown", trial::isShown);
        assertTrue("seven days used shown", trial.findViewById(R.id.seven_day_used).isShown());
    }
}
