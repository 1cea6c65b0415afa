package ua.lormelor.lormelor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.core.app.ApplicationProvider;
import api.ApiClient;
import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import vod.provider.PlansCache;
import vod.provider.UserSession;

/** The token-expiry path the signed-in jobs rest on: an expired JWT is refreshed and the request retried. */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandInWithShortTokens() throws Exception {
        server = BackendServer.start(0, 2);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void expiredTokenIsRefreshedAndPlansStillLoad() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        String token = StandIn.signIn("new@example.com", "new12345");
        UserSession.saveJwt(null, token);
        // The pause lets the freshly issued token expire before plans are requested with it.
        Thread.sleep(3_000);

        StandIn.await("plans loaded at start", () -> PlansCache.getPlans() != null);
        long loads = plansUpdates(app);
        PlansCache.updatePlans(app);
        // Broadcasts pile up in the shadow application, so a count above the earlier one shows a
        // new load after the refresh.
        StandIn.await("plans loaded after the refresh", () -> plansUpdates(app) > loads);
        assertNotNull(UserSession.getJwt(app));
        assertNotEquals(token, UserSession.getJwt(app));
    }

    private static long plansUpdates(App app) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "li.prostotv.Broadcast.PlansUpdated".equals(i.getAction())).count();
    }
}
