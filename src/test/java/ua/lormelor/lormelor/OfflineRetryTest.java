/*
 * Points the API client at a local port that nothing listens on, launches the main screen until
 * the no-connection view shows, then starts BackendServer on that same port and taps the retry
 * button with real touch events. The test passes once App is ready and both the offline view and
 * the splash are hidden. The port is static because it is chosen before the test and reused to
 * start the server.
 */
package ua.lormelor.lormelor;

import android.view.MotionEvent;
import android.view.View;
import api.ApiClient;
import backend.BackendServer;
import com.utg.prostotv.mobile.R;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;

/**
 * Started with the backend unreachable the app shows the offline screen; its retry, tapped where it
 * shows on the screen once the backend is up, starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRetryTest {
    private static int port;
    private static BackendServer server;

    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once, so the
        // port is free and nothing answers on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopStandIn() {
        if (server != null) server.stop();
    }

    @Test
    public void offlineScreenRetryStartsTheAppOnceTheBackendAnswers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View offline = activity.findViewById(R.id.no_connection);
        StandIn.await("offline screen shown", offline::isShown);

        server = BackendServer.start(port);
        View retry = offline.findViewById(R.id.btn_retry);
        int[] at = new int[2];
        retry.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + retry.getWidth() / 2f, at[1] + retry.getHeight() / 2f, 0));
        }
        StandIn.await("App ready", App::isReady);
        StandIn.await("offline screen gone", () -> !offline.isShown());
        StandIn.await("splash gone", () -> !activity.findViewById(R.id.splash).isShown());
    }
}
