package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.utg.prostotv.mobile.R;
import ua.lormelor.lormelor.activities.LoginActivity;
import ua.lormelor.lormelor.activities.LoginLormelorActivity;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.WebViewActivity;
import vod.provider.UserSession;

/** Account jobs (A1–A10 of jobs.md) as a user reaches them from the main screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    private static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("App ready", App::isReady);
        return main;
    }

    /** The activity the screen started last, created and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A1 + A4: drawer profile header → chooser (EULA link → WebViewActivity) → email login → drawer shows the user. */
    @Test
    public void signInByEmailFromDrawer() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        chooser.findViewById(R.id.eula_text).performClick();
        WebViewActivity eula = next(chooser, WebViewActivity.class);
        assertTrue(eula.getIntent().getStringExtra("url"), eula.getIntent().getStringExtra("url").startsWith("http"));
        chooser.findViewById(R.id.login_lormelor).performClick();
        LoginLormelorActivity login = next(chooser, LoginLormelorActivity.class);
        ((EditText) login.findViewById(R.id.input_email)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("demo12345");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("signed in", () -> UserSession.getUser() != null);
        StandIn.await("login screen closed", login::isFinishing);
        StandIn.await("chooser closed", chooser::isFinishing);
        TextView firstLine = main.findViewById(R.id.first_line);
        StandIn.await("drawer shows the user", () -> firstLine.getText().toString().equals(UserSession.getUser().name));
    }
}
