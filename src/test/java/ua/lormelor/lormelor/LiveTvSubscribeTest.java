/*
 * Signs an account in, taps the second channel of the "All channels" row, and checks that the
 * player fragment holds "Cinema One HD", that its error view shows the choose-a-plan message and
 * the subscribe button label, and that clicking that button queues an intent for
 * SubscribeActivity. The error view is looked up on the activity, so the wait only ends once the
 * player has made it shown.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import api.ApiClient;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.fragments.PlayerFragment;

/** A channel the signed-in account has not bought (its trial over) → the subscribe error view. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvSubscribeTest extends WithStandIn {
    @Test
    public void unboughtChannelShowsSubscribeErrorAndItsButtonOpensPlans() throws Exception {
        // Signed in before the main screen is launched, so the screen starts with this account.
        StandIn.startSignedIn("demo@example.com", "demo12345");

        MainActivity activity = StandIn.launchMain();

        // "All channels" on the home page lists the playlist in order: the second is Cinema One HD
        RecyclerView row = LiveTvTest.rowUnder(activity.getWindow().getDecorView(), "All channels");
        assertNotNull("All channels row", row);
        row.getChildAt(1).performClick();

        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.player_host_fragment);
        assertEquals("Cinema One HD", player.getCurrentChannel().getName());
        View errorView = activity.findViewById(R.id.playerErrorView);
        StandIn.await("error view shown", errorView::isShown);
        TextView message = errorView.findViewById(R.id.message);
        Button action = errorView.findViewById(R.id.action);
        // The message text is also the failure message, so a wrong text appears in the test
        // report.
        assertTrue(message.getText().toString(), message.getText().toString().contains("Choose a plan to keep watching"));
        assertEquals(activity.getString(R.string.subscribe_action_button), action.getText().toString());

        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the intent the click queued; the subscribe screen itself
        // is not run here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("subscribe screen opened", next);
        assertEquals("ua.lormelor.lormelor.activities.SubscribeActivity", next.getComponent().getClassName());
    }
}
