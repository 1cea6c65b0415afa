package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import ua.lormelor.common.models.Channel;
import vod.provider.ChannelManager;
import vod.provider.LiteProgramCache;
import vod.provider.PlansCache;
import vod.provider.TopBannersManager;
import vod.provider.UserSession;

/** Up to "ready": the Application's cold start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends WithStandIn {
    @Test
    public void coldStartBecomesReadyAndWithAStoredJwtLoadsUserAndPlans() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        StandIn.await("App ready", App::isReady);

        List<Channel> channels = ChannelManager.getAllChannels();
        assertTrue(channels.stream().anyMatch(c -> "News 24 HD".equals(c.getName())));
        assertNotNull(TopBannersManager.INSTANCE.getBanners());
        assertNotNull(LiteProgramCache.getLitePrograms());
        // Top channels are polled rather than asserted at once, since this test lets them fill
        // after ready.
        StandIn.await("top channels", () -> !ChannelManager.getTopChannels().isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "li.prostotv.Broadcast.AppStateChanged".equals(i.getAction())));
        // No user yet, because the start ran without a stored JWT.
        assertEquals(null, UserSession.getUser());

        // Sign in as LoginLormelorActivity does; the next start then finds the stored JWT and also
        // loads the user and the plans.
        String token = StandIn.signIn("new@example.com", "new12345");
        UserSession.saveJwt(app, token);
        StandIn.await("user loaded", () -> UserSession.getUser() != null);
        // Calling onCreate by hand reruns the startup against the same Application, now with the
        // JWT stored.
        app.onCreate();
        StandIn.await("plans loaded", () -> PlansCache.getPlans() != null);
        StandIn.await("ready again", App::isReady);
        // The second start keeps the stored token unchanged.
        assertEquals(token, UserSession.getJwt(app));
    }
}
