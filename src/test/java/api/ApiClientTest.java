package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.BackendServer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ua.lormelor.common.models.ChannelsResponse;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.vod.VodResponse;
import ua.lormelor.common.models.vod.VodSearch;
import vod.provider.UserSession;

/** The network layer against the backend stand-in: one call of each service family, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** Runs an enqueued call to its answer (Retrofit delivers it on the main looper). */
    private static <T> Response<T> answer(Consumer<Callback<T>> request) throws InterruptedException {
        final Object[] result = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result[0] = response;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result[0] = t;
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!(result[0] instanceof Response)) throw new AssertionError("no answer: " + result[0]);
        @SuppressWarnings("unchecked") Response<T> response = (Response<T>) result[0];
        return response;
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void settingsPlaylistAndVodSearchAreParsed() throws Exception {
        SettingsResponse settings = ApiClientTest.<SettingsResponse>answer(ApiClient::getSettings).body();
        assertNotNull(settings.getIsp().getPlaylist());

        ChannelsResponse playlist = ApiClientTest.<ChannelsResponse>answer(cb -> ApiClient.getPlaylist("", cb)).body();
        assertTrue(playlist.getData().stream().anyMatch(c -> "News 24 HD".equals(c.getName())));

        VodResponse<VodSearch> found = ApiClient.getVodApi().searchSync("the", 0, 30).execute().body();
        assertEquals(200, found.getCode());
        assertFalse(found.getData().getVideos().getList().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedAndARegisteredUserCanLogIn() throws Exception {
        Response<Map<String, String>> wrong = answer(cb -> ApiClient.login(params("login", "demo@example.com", "password", "nope-nope"), cb));
        assertFalse(wrong.isSuccessful());
        assertEquals("Wrong login or password", ApiErrors.parseError(wrong).getMessage());

        Response<Map<String, String>> registered = answer(cb -> ApiClient.registerEmail(
                params("email", "fresh@example.com", "password", "fresh12345", "password_confirmation", "fresh12345"), cb));
        assertTrue(registered.isSuccessful());
        Response<Map<String, String>> login = answer(cb -> ApiClient.login(params("login", "fresh@example.com", "password", "fresh12345"), cb));
        assertNotNull(login.body().get("token"));
    }

    @Test
    public void favouriteNeedsASessionAndIsListedOnceAdded() throws Exception {
        UserSession.saveJwt(null, null);
        assertEquals(401, ApiClientTest.<Void>answer(cb -> ApiClient.addFavorite(102, cb)).code());

        String token = ApiClientTest.<Map<String, String>>answer(cb -> ApiClient.login(params("login", "demo@example.com", "password", "demo12345"), cb)).body().get("token");
        UserSession.saveJwt(null, token);
        assertTrue(ApiClientTest.<Void>answer(cb -> ApiClient.addFavorite(102, cb)).isSuccessful());
        ChannelsResponse playlist = ApiClientTest.<ChannelsResponse>answer(cb -> ApiClient.getPlaylist("", cb)).body();
        assertTrue(playlist.getData().stream().anyMatch(c -> c.getId() == 102 && c.isFavorite()));
    }
}
