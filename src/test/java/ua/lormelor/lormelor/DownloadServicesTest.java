/*
 * Drives a media3 download from a local HTTP server that trickles its body, so the download is
 * still running while the test pauses, resumes and cancels it. Robolectric records the services
 * the app starts instead of running them. next() and command() therefore take each recorded intent
 * off the application's queue, and the test either hands it to the running MyDownloadService or
 * builds a service from it. Both servers are class-wide statics started once. slow is
 * package-visible because DownloadStorageTest reuses slowServer() and slowUrl() through it.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.utg.prostotv.mobile.R;
import downloads.DownloadTracker;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import ua.lormelor.lormelor.download.DownloadConnectionService;
import ua.lormelor.lormelor.download.MyDownloadService;
import util.DownloadUtil;

/** The download services and the notification's receiver, on a download that takes its time. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {
    private static BackendServer server;
    /**
     * Read by slowUrl(), so it must be started before any download URL is built;
     * DownloadStorageTest assigns it too.
     */
    static HttpServer slow;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
        slow = slowServer();
    }

    @AfterClass
    public static void stopStandIn() {
        // Stops at once with delay 0; a handler that is still writing gets an IOException and
        // returns quietly.
        slow.stop(0);
        server.stop();
    }

    /** Wi-Fi-only without Wi-Fi pauses until Wi-Fi comes; the notification's pause, resume and cancel. */
    @Test
    public void pauseResumeCancel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Mobile data is set before the download is added, so the Wi-Fi-only rule is unmet from
        // the start.
        DownloadSettingsTest.network(false);
        ServiceController<MyDownloadService> service = DownloadSettingsTest.download(slowUrl(), "v1",
                "{\"id\":101,\"title\":\"Film\",\"adult\":false,\"image_url\":\"\"}");
        DownloadManager manager = DownloadUtil.getDownloadManager(app);
        StandIn.await("downloading", () -> DownloadSettingsTest.state("v1") == Download.STATE_DOWNLOADING);

        // Mobile data with Wi-Fi-only on: the connection service pauses the downloads.
        ServiceController<DownloadConnectionService> connection =
                Robolectric.buildService(DownloadConnectionService.class, next(DownloadConnectionService.class));
        // create then startCommand, as the system would do, so the service posts the foreground
        // notification read below.
        connection.create().startCommand(0, 1);
        assertEquals(app.getString(R.string.download_connect_to_wifi_continue), shadowOf(connection.get())
                .getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // The shared tracker state names the connection as the reason, not storage or the user.
        assertEquals(DownloadTracker.PauseReason.CONNECTION, DownloadTracker.INSTANCE.getDownloadsState().getValue().getPauseReason());
        // The manager pauses only once the app's own pause command reaches the download service;
        // each command to this controller takes the next startId.
        service.withIntent(command(DownloadService.ACTION_PAUSE_DOWNLOADS)).startCommand(0, 2);
        // A paused media3 download goes back to STATE_QUEUED.
        StandIn.await("paused", () -> manager.getDownloadsPaused() && DownloadSettingsTest.state("v1") == Download.STATE_QUEUED);

        // Wi-Fi comes: resumed, the connection service stops.
        DownloadSettingsTest.network(true);
        // The legacy connectivity broadcast, then idling the main looper, lets the app's
        // registered receiver react before the stop is checked.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(connection.get()).isStoppedBySelf());
        service.withIntent(command(DownloadService.ACTION_RESUME_DOWNLOADS)).startCommand(0, 3);
        // downloading() reads the manager's current list, not the index, so it reflects what the
        // manager's listeners were told.
        StandIn.await("resumed", () -> !manager.getDownloadsPaused() && downloading(manager));

        // The download's notification: pause, then resume from the paused notification, then cancel.
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        // The title comes from the request's JSON data.
        assertEquals("Film", progress.extras.getString(Notification.EXTRA_TITLE));
        // The first action is pause; sending it must make the app ask for ACTION_PAUSE_DOWNLOADS,
        // which command() asserts.
        progress.actions[0].actionIntent.send();
        service.withIntent(command(DownloadService.ACTION_PAUSE_DOWNLOADS)).startCommand(0, 4);
        StandIn.await("paused from the notification", () -> manager.getDownloadsPaused()
                && DownloadSettingsTest.state("v1") == Download.STATE_QUEUED);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // While paused, a separate notification under this id carries the resume action; the
        // assertNull below checks that it is gone after the resume.
        Notification paused = shadowOf(notifications).getNotification(10002);
        assertEquals(app.getString(R.string.download_paused), paused.extras.getString(Notification.EXTRA_TITLE));
        paused.actions[0].actionIntent.send();
        service.withIntent(command(DownloadService.ACTION_RESUME_DOWNLOADS)).startCommand(0, 5);
        StandIn.await("resumed from the notification", () -> !manager.getDownloadsPaused() && downloading(manager));
        assertNull(shadowOf(notifications).getNotification(10002));
        // Read again, because a new progress notification is posted after the resume.
        progress = shadowOf(service.get()).getLastForegroundNotification();
        // The second action is cancel, which must lead to a remove command.
        progress.actions[1].actionIntent.send();
        service.withIntent(command(DownloadService.ACTION_REMOVE_DOWNLOAD)).startCommand(0, 6);
        // -1 from state() means the index no longer holds v1.
        StandIn.await("cancelled", () -> DownloadSettingsTest.state("v1") == -1);
    }

    /** The manager's own list (as its listeners, the notification among them, were told) shows it downloading. */
    static boolean downloading(DownloadManager manager) {
        // An empty list short-circuits, so get(0) never throws; only the first entry is checked,
        // which is enough with one download.
        return !manager.getCurrentDownloads().isEmpty()
                && manager.getCurrentDownloads().get(0).state == Download.STATE_DOWNLOADING;
    }

    /** The next service start the app asked for of that class (others in between are skipped), waited for. */
    static Intent next(Class<?> service) throws InterruptedException {
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        StandIn.await("a start of " + service.getSimpleName(), () -> {
            // Each getNextStartedService call removes the intent from the queue, so non-matching
            // starts are dropped for good. The loop stops at the first match or at an empty queue,
            // and await tries again otherwise.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (service.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next command the app sent to its download service; it must be that action. */
    static Intent command(String action) throws InterruptedException {
        Intent intent = next(MyDownloadService.class);
        // A different action fails the test at once instead of handing the wrong command to the
        // service.
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** A stand-in for a slow network: 2 MB sent 1 KB each 20 ms. */
    static HttpServer slowServer() throws IOException {
        // Port 0 lets the system pick a free port, which slowUrl() reads back; backlog 0 takes the
        // default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", exchange -> {
            // 2 << 20 is 2,097,152 bytes: 2,048 writes of 1 KB, 20 ms apart, take about 41
            // seconds, which outlasts the test's pauses.
            int total = 2 << 20;
            // A fixed length tells the client the total, so a cut-off body shows as incomplete.
            exchange.sendResponseHeaders(200, total);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0; sent < total; sent += 1024) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the download was paused or cancelled
            }
        });
        // A cached pool lets a request made after a resume be served while an earlier handler may
        // still be sleeping or writing.
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        return s;
    }

    static String slowUrl() {
        // Every path reaches the one handler; "/film" is only a name.
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/film";
    }
}
