/*
 * Builds the main screen without signing in, drains its started intents to find the onboarding
 * one, runs OnboardingActivity from it and checks its pager, the last page's button text and that
 * the button finishes it. A second main screen is then built, and none of its started intents may
 * target onboarding.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.onboarding.OnboardingActivity;

/** The first run without a user shows the onboarding pages. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends WithStandIn {
    /** First run: onboarding opens, three pages, the last one's button reads "start" and closes it. */
    @Test
    public void onboardingOnFirstRun() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        Intent onboarding = null;
        // Every queued intent is read, since the onboarding one need not be the first the main
        // screen started; the last match is kept.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (OnboardingActivity.class.getName().equals(next.getComponent().getClassName())) onboarding = next;
        }
        assertNotNull("onboarding started", onboarding);

        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView skip = activity.findViewById(R.id.skip);
        // Page 2 is the last of the three counted above; false skips the scroll animation.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.onb_start), skip.getText().toString());
        skip.performClick();
        assertTrue(activity.isFinishing());

        // The second start does not show it again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            // The loop ends when the queue is empty, so a main screen that starts nothing passes
            // too.
            assertTrue(!OnboardingActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
