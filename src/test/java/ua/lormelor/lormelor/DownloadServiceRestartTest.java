/*
 * Runs one download with mobile data allowed and destroys its service. It checks that no
 * DownloadConnectionService was started for it. It then turns on Wi-Fi-only and starts a second
 * download, which must start that connection service. The download, state and network helpers come
 * from DownloadSettingsTest, and next comes from DownloadServicesTest.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.media3.exoplayer.offline.Download;
import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import ua.lormelor.lormelor.download.DownloadConnectionService;
import ua.lormelor.lormelor.download.MyDownloadService;

/** A download service started again (after the first one ended) follows the setting of now. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceRestartTest extends WithStandIn {
    /** Mobile data allowed for the first download; Wi-Fi-only switched on before the second pauses it. */
    @Test
    public void wifiOnlyAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_download", false).commit();
        // The network state is set through DownloadSettingsTest's helper before any download
        // starts.
        DownloadSettingsTest.network(false);
        // The same metadata JSON is used for both downloads; only the ids v1 and v2 differ.
        String film = "{\"id\":101,\"title\":\"Film\",\"adult\":false,\"image_url\":\"\"}";
        ServiceController<MyDownloadService> first = DownloadSettingsTest.download(server.baseUrl() + "speedtest/20000", "v1", film);
        StandIn.await("first downloaded", () -> DownloadSettingsTest.state("v1") == Download.STATE_COMPLETED);
        first.destroy();
        // Drains the queue of started services and asserts that none is the connection service.
        // This also empties the queue, so the lookup below sees only services started after the
        // second download.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(DownloadConnectionService.class.getName(), started.getComponent().getClassName());
        }

        // Written with commit before the second service starts, so that service finds Wi-Fi-only
        // already on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_download", true).commit();
        DownloadSettingsTest.download(server.baseUrl() + "speedtest/20000", "v2", film);
        // Takes the next started service of the connection service's class from the queue.
        Intent connection = DownloadServicesTest.next(DownloadConnectionService.class);
        assertEquals(DownloadConnectionService.class.getName(), connection.getComponent().getClassName());
    }
}
