/*
 * Completes two real downloads, one plain and one marked adult in its JSON data, then drives the
 * downloaded videos screen over media3's index. Opening the adult one must first show PinDialog,
 * and only once the stored PIN is typed may it start VideoActivity with fields from that JSON.
 * Deleting one row and then clearing all both go through confirmation dialogs; confirm() hands the
 * start intents they produce to the running download service.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.notification.dialog.PinDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.DownloadedVideoActivity;
import ua.lormelor.lormelor.activities.VideoActivity;
import ua.lormelor.lormelor.download.MyDownloadService;

/** The downloaded videos screen (intent only) over media3's index of real downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedVideosTest extends WithStandIn {
    /** List of two downloads; the adult one asks the PIN, then opens the player; delete one, then all. */
    @Test
    public void downloadedVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the PIN is stored before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pinCode", "4321").commit();
        DownloadSettingsTest.network(true);
        // Two small downloads from the StandIn server; both must complete before the screen is
        // built, so the list starts with two rows.
        ServiceController<MyDownloadService> service = DownloadSettingsTest.download(server.baseUrl() + "speedtest/20000",
                "v1", "{\"id\":101,\"title\":\"Film\",\"adult\":false,\"image_url\":\"\"}");
        // The second download goes to the same service controller as startId 2, not to a new
        // service.
        service.withIntent(DownloadService.buildAddDownloadIntent(app, MyDownloadService.class,
                new DownloadRequest.Builder("v2", Uri.parse(server.baseUrl() + "speedtest/30000"))
                        .setData("{\"id\":909,\"title\":\"Night film\",\"adult\":true,\"image_url\":\"\"}".getBytes()).build(), false))
                .startCommand(0, 2);
        StandIn.await("downloaded", () -> DownloadSettingsTest.state("v1") == Download.STATE_COMPLETED
                && DownloadSettingsTest.state("v2") == Download.STATE_COMPLETED);

        DownloadedVideoActivity activity = Robolectric.buildActivity(DownloadedVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Rows are bound later, so the count is awaited.
        StandIn.await("two videos", () -> list.getChildCount() == 2);

        SettingsTest.clickable(SettingsTest.find(list, "Night film")).performClick();
        // Idling lets the click's posted work show the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog);
        // Nothing has started yet: the player must wait for the PIN.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ((EditText) pin.findViewById(R.id.input_pin)).setText("4321");
        // No button is pressed; after the matching PIN is typed, running the looper is enough for
        // the player to be started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // 909 is the id from the JSON, read back as a long extra; the default of 0 would mean a
        // missing extra.
        assertEquals(909L, play.getLongExtra("video_id", 0));
        assertEquals("Night film", play.getStringExtra("video_title"));
        assertEquals("vod", play.getStringExtra("type"));
        assertEquals("Downloaded", play.getStringExtra("opened_from"));

        View film = SettingsTest.clickable(SettingsTest.find(list, "Film"));
        film.findViewById(R.id.delete_button).performClick();
        // confirm() presses the dialog's positive button and hands the resulting remove command to
        // the service.
        confirm(service, DownloadService.ACTION_REMOVE_DOWNLOAD);
        StandIn.await("one removed", () -> DownloadSettingsTest.state("v1") == -1 && list.getChildCount() == 1);
        // The single removal leaves the other download untouched.
        assertEquals(Download.STATE_COMPLETED, DownloadSettingsTest.state("v2"));

        shadowOf(activity).clickMenuItem(R.id.clear_item);
        confirm(service, DownloadService.ACTION_REMOVE_ALL_DOWNLOADS);
        StandIn.await("all removed", () -> DownloadSettingsTest.state("v2") == -1 && list.getChildCount() == 0);
        // isShown holds only if the view and all its ancestors are visible.
        assertTrue(activity.findViewById(R.id.empty_text).isShown());
    }

    /** The dialog's positive button, then the intent it sent handed to the running download service. */
    private static void confirm(ServiceController<MyDownloadService> service, String action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Under Robolectric the positive button only records a service start, so the intent is
        // taken from the queue here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Handed to the already running service, as any other command would be.
        service.withIntent(intent).startCommand(0, 3);
    }
}
