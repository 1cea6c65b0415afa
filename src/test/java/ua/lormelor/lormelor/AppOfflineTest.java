/*
 * Points the API client at a closed local port, then checks that startup broadcasts NoConnection
 * and that the App never reports ready.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.core.app.ApplicationProvider;
import api.ApiClient;
import java.net.ServerSocket;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the backend unreachable the app does not become ready and takes the no-connection path. */
@RunWith(RobolectricTestRunner.class)
public class AppOfflineTest {

    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so
        // connections to that port should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set in @BeforeClass so the property is in place before Robolectric creates the test's
        // Application.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @Test
    public void unreachableBackendSendsNoConnection() throws Exception {
        App app = ApplicationProvider.getApplicationContext();
        // Polls Robolectric's record of sent broadcasts until one carries the NoConnection action.
        StandIn.await("NoConnection sent", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "li.prostotv.Broadcast.NoConnection".equals(i.getAction())));
        assertFalse(App.isReady());
    }
}
