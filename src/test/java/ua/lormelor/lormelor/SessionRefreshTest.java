package ua.lormelor.lormelor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import androidx.test.core.app.ApplicationProvider;
import api.ApiClient;
import backend.BackendServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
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
        Map<String, String> params = new HashMap<>();
        params.put("login", "demo@example.com");
        params.put("password", "demo12345");
        final String[] token = new String[1];
        ApiClient.login(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                token[0] = response.body().get("token");
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
            }
        });
        StandIn.await("login answered", () -> token[0] != null);
        UserSession.saveJwt(null, token[0]);
        Thread.sleep(3_000);

        PlansCache.updatePlans(app);
        StandIn.await("plans loaded after the refresh", () -> PlansCache.getPlans() != null);
        assertNotNull(UserSession.getJwt(app));
        assertNotEquals(token[0], UserSession.getJwt(app));
    }
}
