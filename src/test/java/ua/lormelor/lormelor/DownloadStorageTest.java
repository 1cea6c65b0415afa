/*
 * Makes Robolectric's StatFs report the download folder as full, starts a slow download, and
 * checks that the app starts DownloadStorageService. That service pauses the downloads for lack of
 * space and resumes them once space returns. The test reuses the slow server and the start-intent
 * helpers of DownloadServicesTest, and the network(), download() and state() helpers of
 * DownloadSettingsTest.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.utg.prostotv.mobile.R;
import downloads.DownloadTracker;
import java.io.File;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import ua.lormelor.lormelor.download.DownloadStorageService;
import ua.lormelor.lormelor.download.MyDownloadService;
import util.DownloadUtil;

/** A full storage pauses the downloads until space is freed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStorageTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
        // Assigned through DownloadServicesTest's static field because slowUrl() reads the port
        // from there, so this must run before slowUrl().
        DownloadServicesTest.slow = DownloadServicesTest.slowServer();
    }

    @AfterClass
    public static void stopStandIn() {
        DownloadServicesTest.slow.stop(0);
        server.stop();
    }

    /** At 100 % used the storage service pauses the downloads; at 50 % it resumes them and stops. */
    @Test
    public void storageFull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = DownloadUtil.getDownloadDirectory(app);
        // 100 blocks with 0 free and 0 available: 100 % used from the first check on.
        ShadowStatFs.registerStats(folder, 100, 0, 0);
        DownloadSettingsTest.network(true);
        ServiceController<MyDownloadService> service = DownloadSettingsTest.download(DownloadServicesTest.slowUrl(), "v1",
                "{\"id\":101,\"title\":\"Film\",\"adult\":false,\"image_url\":\"\"}");
        DownloadManager manager = DownloadUtil.getDownloadManager(app);
        StandIn.await("downloading", () -> DownloadSettingsTest.state("v1") == Download.STATE_DOWNLOADING);

        ServiceController<DownloadStorageService> storage =
                Robolectric.buildService(DownloadStorageService.class, DownloadServicesTest.next(DownloadStorageService.class));
        storage.create().startCommand(0, 1);
        assertEquals(app.getString(R.string.download_storage_full), shadowOf(storage.get())
                .getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The tracker names storage as the reason, not the connection.
        assertEquals(DownloadTracker.PauseReason.STORAGE, DownloadTracker.INSTANCE.getDownloadsState().getValue().getPauseReason());
        service.withIntent(DownloadServicesTest.command(DownloadService.ACTION_PAUSE_DOWNLOADS)).startCommand(0, 2);
        StandIn.await("paused", () -> manager.getDownloadsPaused() && DownloadSettingsTest.state("v1") == Download.STATE_QUEUED);

        // Now 50 of the 100 blocks are free and available, so 50 % is used; the service picks this
        // up without any new start command.
        ShadowStatFs.registerStats(folder, 100, 50, 50);
        StandIn.await("storage service done", () -> shadowOf(storage.get()).isStoppedBySelf());
        // The resume command must come after the storage service stops; command() fails on any
        // other action.
        service.withIntent(DownloadServicesTest.command(DownloadService.ACTION_RESUME_DOWNLOADS)).startCommand(0, 3);
        StandIn.await("resumed", () -> !manager.getDownloadsPaused() && DownloadSettingsTest.state("v1") == Download.STATE_DOWNLOADING);
    }
}
