package ua.lormelor.lormelor;

import android.content.Intent;
import android.view.View;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.VideoActivity;

/** V8 (signed in, so in its own JVM: the session is static state): favourite videos at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodFavouritesTest extends WithStandIn {
    /** V8: the signed-in user's favourite button on a video's detail adds it at the stand-in. */
    @Test
    public void favouriteFromDetail() throws Exception {
        App app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        final String[] token = {signIn(app)};
        Intent open = new Intent(app, VideoActivity.class);
        open.putExtra("video_id", 1001L);
        open.putExtra("video_title", "The Quiet River");
        open.putExtra("type", "vod");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        View detail = video.getWindow().getDecorView();
        VodTest.awaitTexts(detail, "A family returns to their village by the river.");
        video.findViewById(R.id.favorites).performClick();
        StandIn.await("favourite at the stand-in", () -> favourites(token[0]).contains("\"id\":1001"));
    }

    /** Signs the seed user in (the sign-in screens are another area's jobs) and returns the JWT the app keeps. */
    private static String signIn(App app) throws InterruptedException {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("login", "demo@example.com");
        params.put("password", "demo12345");
        final String[] token = new String[1];
        api.ApiClient.login(params, new retrofit2.Callback<java.util.Map<String, String>>() {
            @Override
            public void onResponse(retrofit2.Call<java.util.Map<String, String>> call, retrofit2.Response<java.util.Map<String, String>> response) {
                token[0] = response.body().get("token");
            }

            @Override
            public void onFailure(retrofit2.Call<java.util.Map<String, String>> call, Throwable t) {
            }
        });
        StandIn.await("signed in", () -> token[0] != null);
        vod.provider.UserSession.saveJwt(app, token[0]);
        return token[0];
    }

    /** The stand-in's favourite videos of the signed-in user (type "catalog", the list the app reads). */
    private static String favourites(String jwt) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "vod/favorites?type=catalog").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + jwt);
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

}
