package ua.lormelor.lormelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.utg.prostotv.mobile.R;
import api.ApiClient;
import backend.BackendServer;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import org.robolectric.Robolectric;
import ua.lormelor.lormelor.activities.MainActivity;
import vod.provider.UserSession;

/** Test helpers: the backend stand-in on a free port, and waiting for the app's network callbacks. */
final class StandIn {
    private StandIn() {
    }

    /** Starts the stand-in and points the app's base-URL setting at it (before App.onCreate reads it). */
    static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * Runs the main looper (where Retrofit delivers callbacks), its clock moving with the real one,
     * until the condition holds, at most 20 s.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Signs in through ApiClient.login as LoginLormelorActivity does; returns the stand-in's JWT. */
    static String signIn(String login, String password) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);
        final String[] token = new String[1];
        ApiClient.login(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                token[0] = response.body().get("token");
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
            }
        });
        await("signed in", () -> token[0] != null);
        return token[0];
    }

    /** startSignedIn with the seed user whose trial is running. */
    static String startSignedIn() throws InterruptedException {
        return startSignedIn("new@example.com", "new12345");
    }

    /**
     * Signs the seed user in, keeps the JWT as the sign-in screen does and starts the program again,
     * as its next start finds the stored JWT; returns the JWT.
     */
    static String startSignedIn(String login, String password) throws InterruptedException {
        App app = ApplicationProvider.getApplicationContext();
        String token = signIn(login, password);
        UserSession.saveJwt(app, token);
        // A previous case's token stays in memory, and the answer for it may land after saveJwt's
        // request was turned away as a duplicate: the user is asked for again until it is this one.
        await("user loaded", () -> {
            boolean loaded = UserSession.getUser() != null && login.equals(UserSession.getUser().email);
            if (!loaded) UserSession.updateUser(app);
            return loaded;
        });
        app.onCreate();
        return token;
    }

    /** Starts the launcher as the host does and waits until the splash has given way to the main screen. */
    static MainActivity launchMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("App ready", App::isReady);
        View splash = activity.findViewById(R.id.splash);
        await("splash gone", () -> !splash.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }
}
