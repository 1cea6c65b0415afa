/*
 * Downloads a file from the StandIn server through the app's real MyDownloadService, then checks
 * the download settings screen. It covers the stored Wi-Fi-only switch, the used-storage figure
 * before and after removal, clearing everything through the service, and the button to the
 * downloaded list. The static helpers are shared with the other download tests: network() sets the
 * connectivity shadow, download() hands media3's add intent to a freshly created service, and
 * state() reads media3's download index.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.preference.PreferenceManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import ua.lormelor.lormelor.activities.DownloadSettingsActivity;
import ua.lormelor.lormelor.activities.DownloadedVideoActivity;
import ua.lormelor.lormelor.download.MyDownloadService;
import util.DownloadUtil;

/** The download settings screen (intent only), with a real download of the stand-in's payload. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest extends WithStandIn {
    /** Wi-Fi-only switch stored, storage figures, clear all through the download service, the list button. */
    @Test
    public void downloadSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi, so the Wi-Fi-only setting does not hold the download back.
        network(true);
        ServiceController<MyDownloadService> service = download(server.baseUrl() + "speedtest/6000000",
                "v1", "{\"id\":101,\"title\":\"Film\",\"adult\":false,\"image_url\":\"\"}");
        // Completion is awaited before the activity is built, so its storage figures include the
        // finished file.
        StandIn.await("downloaded", () -> state("v1") == Download.STATE_COMPLETED);

        DownloadSettingsActivity activity = Robolectric.buildActivity(DownloadSettingsActivity.class).setup().get();
        TextView appUsed = activity.findViewById(R.id.app_used);
        // The figure appears later, so it is awaited rather than read at once; contentEquals
        // compares the CharSequence without assuming a String.
        StandIn.await("storage figures", () -> "0.01Gb".contentEquals(appUsed.getText()));
        assertTrue(((TextView) activity.findViewById(R.id.percent_load)).getText().toString().endsWith("%"));

        SwitchCompat wifiOnly = activity.findViewById(R.id.wifi_download_switch);
        // Checked on a fresh setup, matching the default of true read below.
        assertTrue(wifiOnly.isChecked());
        wifiOnly.performClick();
        // With true as the default, false here can only be a value the click stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wifi_download", true));
        assertEquals(activity.getString(R.string.download_settings_wifi_warning),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_item_clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmation only records a service start under Robolectric; the recorded intent is
        // taken here and handed to the service by hand as startId 2.
        Intent removeAll = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.ACTION_REMOVE_ALL_DOWNLOADS, removeAll.getAction());
        service.withIntent(removeAll).startCommand(0, 2);
        StandIn.await("downloads removed", () -> state("v1") == -1);
        // The figure drops to 0.0Gb once the file is gone, and it is awaited again because it
        // updates later.
        StandIn.await("storage figures again", () -> "0.0Gb".contentEquals(appUsed.getText()));

        activity.findViewById(R.id.downloaded_videos).performClick();
        assertEquals(DownloadedVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's active network: Wi-Fi or mobile data, connected and validated. */
    static void network(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The legacy NetworkInfo and the active network's NetworkCapabilities both get the same
        // transport, so code that reads either API sees one consistent network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Validated as well as internet-capable, so a check that asks for a working connection
        // passes.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Adds a download as media3 does it: the add intent handed to the app's download service. */
    static ServiceController<MyDownloadService> download(String uri, String id, String videoJson) {
        // The JSON goes in as the request's data bytes, in UTF-8.
        DownloadRequest request = new DownloadRequest.Builder(id, Uri.parse(uri))
                .setData(videoJson.getBytes(StandardCharsets.UTF_8)).build();
        // false: the add intent does not ask for a foreground start.
        Intent add = DownloadService.buildAddDownloadIntent(RuntimeEnvironment.getApplication(),
                MyDownloadService.class, request, false);
        ServiceController<MyDownloadService> service = Robolectric.buildService(MyDownloadService.class, add);
        // startId 1; later commands to the same controller use higher ids.
        service.create().startCommand(0, 1);
        // Runs the work the service posted to the main looper before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The state of a download in media3's index, -1 when it holds none of that id. */
    static int state(String id) {
        try {
            Download download = DownloadUtil.getDownloadManager(RuntimeEnvironment.getApplication())
                    .getDownloadIndex().getDownload(id);
            // Null from the index means no download with that id, which maps to -1.
            return download == null ? -1 : download.state;
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so callers need no throws clause and a failed read still fails
            // the test.
            throw new AssertionError(e);
        }
    }
}
