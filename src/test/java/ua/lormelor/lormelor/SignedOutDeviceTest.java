package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.preference.Preference;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.utg.prostotv.mobile.R;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.SettingsActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;
import vod.provider.UserSession;

/**
 * This device signed out of the account from another device; the next token refresh (here
 * the settings' "clear data") ends the session and shows the token-expired dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SignedOutDeviceTest extends WithStandIn {
    @Test
    public void refreshOfARemovedDeviceShowsTokenExpiredDialog() throws Exception {
        StandIn.startSignedIn();
        MainActivity main = StandIn.launchMain();

        // another device of the account removes this one
        String other = call("POST", "auth/login", null, "{\"login\":\"new@example.com\",\"password\":\"new12345\"}")
                .getAsJsonObject().get("token").getAsString();
        // The other device's login returns its own token, which is used to list the account's
        // devices.
        for (JsonElement d : call("GET", "devices", other, null).getAsJsonObject().getAsJsonArray("data")) {
            // is_current marks the calling device, so skipping it keeps the other device and
            // deletes the rest, this one among them.
            if (!d.getAsJsonObject().get("is_current").getAsBoolean()) {
                call("DELETE", "devices/" + d.getAsJsonObject().get("uuid").getAsString(), other, null);
            }
        }

        View drawer = main.findViewById(R.id.drawer_fragment_placeholder);
        String label = main.getString(R.string.settings);
        StandIn.await("settings row", () -> SettingsTest.find(drawer, label) != null);
        SettingsTest.clickable(SettingsTest.find(drawer, label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        SupportSettingsFragment fragment = (SupportSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference clear = fragment.findPreference("clear");
        // Clear data makes the app refresh its token, and that request finds the device gone.
        clear.performClick();

        StandIn.await("token-expired dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.token_expired_title), dialog.getTitleView().getText().toString());
        // The session's user is dropped along with the token.
        assertNull("signed out", UserSession.getUser());
    }

    /** A request of the other device, straight to the stand-in. */
    private static JsonElement call(String method, String path, String token, String json) throws Exception {
        // The app's client is bypassed so each request carries the other device's id and token
        // instead of this device's.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Device-Id", "other-device");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or more fails the test, naming method, path and code.
        if (c.getResponseCode() >= 300) throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        // A 201 or an empty body yields null, so only bodies such as the login and device-list
        // answers are parsed.
        if (c.getContentLength() == 0 || c.getResponseCode() == 201) return null;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }
}
