/*
 * Runs MainActivity against a local HTTP server that answers every request with a 404 JSON body.
 * It then waits for the service-unavailable text on the splash and for a ContactSupportDialog
 * among the fragments, and checks that the app never became ready. The server and the base URL
 * property are set up once per class, before any activity is built.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;

import android.view.View;
import api.ApiClient;
import app.notification.dialog.ContactSupportDialog;
import com.sun.net.httpserver.HttpServer;
import com.utg.prostotv.mobile.R;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;

/**
 * A host that answers but is not the service (every path 404) gives, after the settings
 * retries, the global error: its text on the splash and the offer to write to support.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalErrorTest {
    private static HttpServer notTheService;

    @BeforeClass
    public static void startHostAnsweringNotFound() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below for the base
        // URL.
        notTheService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notTheService.createContext("/", exchange -> {
            // The same body for every path, sent with a JSON content type and its exact length.
            byte[] body = "{\"message\":\"Not found\",\"status_code\":404}".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        notTheService.start();
        // Set before any activity is built, so ApiClient can pick up this server's address.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + notTheService.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        notTheService.stop(0);
    }

    @Test
    public void serviceErrorShowsGlobalErrorAndSupportOffer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash);
        String text = activity.getString(R.string.error_service_unavailable);
        StandIn.await("error text on the splash", () -> {
            // The texts are collected afresh on each try, since the splash changes while the
            // retries run.
            StringBuilder texts = new StringBuilder();
            ChannelGridTest.texts(splash, texts);
            return texts.toString().contains(text);
        });
        StandIn.await("support offered", () -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ContactSupportDialog));
        // The app is still not ready after the error.
        assertFalse(App.isReady());
    }
}
