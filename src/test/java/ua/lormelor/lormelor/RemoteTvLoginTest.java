/*
 * Checks that accepting a discovered TV sends it the app's current JWT. A TvStandIn listens on a
 * local port. The test waits until the app has registered an NSD discovery listener for
 * RemoteAuth's service type, feeds it a found service and then its resolution to loopback on that
 * port, and presses the dialog's positive button. The TV is stopped in finally, so its port is
 * freed even when an assertion fails.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import androidx.test.core.app.ApplicationProvider;
import api.RemoteAuth;
import backend.TvStandIn;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import vod.provider.UserSession;

/** A TV found on the network (DNS-SD) gets the signed-in user's token once the user accepts. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTvLoginTest extends WithStandIn {
    @Test
    public void foundTvReceivesTheTokenOnAccept() throws Exception {
        TvStandIn tv = TvStandIn.start();
        try {
            App app = ApplicationProvider.getApplicationContext();
            StandIn.startSignedIn();
            StandIn.launchMain();

            // the host's network service discovery finds the TV and resolves it to loopback
            ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
            StandIn.await("discovery started", () -> !nsd.getDiscoveryListeners(RemoteAuth.SERVICE_TYPE).isEmpty());
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("Living room TV");
            found.setServiceType(RemoteAuth.SERVICE_TYPE);
            // A resolve listener for this info object exists only after onServiceFound has run.
            // The lookup two lines below is keyed by the same object.
            nsd.getDiscoveryListeners(RemoteAuth.SERVICE_TYPE).get(0).onServiceFound(found);
            NsdServiceInfo resolved = new NsdServiceInfo();
            resolved.setServiceName("Living room TV");
            resolved.setHost(InetAddress.getLoopbackAddress());
            resolved.setPort(tv.port());
            nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
            StandIn.await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            StandIn.await("token at the TV", () -> tv.token() != null);
            // The token received must equal the one the session holds at this point.
            assertEquals(UserSession.getJwt(app), tv.token());
        } finally {
            tv.stop();
        }
    }
}
