/*
 * Checks that ApiClient reaches a BackendServer started once for the whole class and that its
 * answers parse into the app's models. The server's base URL goes into ApiClient.BASE_URL_PROPERTY
 * in @BeforeClass, before any test makes a call. The answer helper turns a call that takes a
 * callback into a returned Response by pumping Robolectric's main looper, while the VOD search
 * runs synchronously through execute().
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import backend.BackendServer;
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

/** The network layer against the backend stand-in: one call of each service family. */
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
        // The one-element array lets the anonymous callback hand back its outcome: the Response,
        // the failure Throwable, or null while nothing has arrived.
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
        // Waits at most 10 seconds, idling the main looper every 10 ms so callbacks posted there
        // get to run.
        long end = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A Throwable from onFailure, or null after the timeout, fails the test with that value in
        // the message.
        if (!(result[0] instanceof Response)) throw new AssertionError("no answer: " + result[0]);
        @SuppressWarnings("unchecked") Response<T> response = (Response<T>) result[0];
        return response;
    }

    @Test
    public void settingsPlaylistAndVodSearchAreParsed() throws Exception {
        // ApiClient::getSettings fits Consumer<Callback<T>>, so getSettings takes only the
        // callback.
        SettingsResponse settings = ApiClientTest.<SettingsResponse>answer(ApiClient::getSettings).body();
        assertNotNull(settings.getIsp().getPlaylist());

        ChannelsResponse playlist = ApiClientTest.<ChannelsResponse>answer(cb -> ApiClient.getPlaylist("", cb)).body();
        assertTrue(playlist.getData().stream().anyMatch(c -> "News 24 HD".equals(c.getName())));

        // execute() answers on the test thread itself, so no looper pumping is needed here.
        VodResponse<VodSearch> found = ApiClient.getVodApi().searchSync("the", 0, 30).execute().body();
        assertEquals(200, found.getCode());
        assertFalse(found.getData().getVideos().getList().isEmpty());
    }
}
