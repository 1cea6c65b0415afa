package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.utg.prostotv.mobile.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;

/** VOD browsing jobs without an account (V2, V3, V5, V6, V9 link, V10, V12, T4 refresh), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {
    private static BackendServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** V10: a person on a video's detail opens their page with the stand-in's filmography; a film there opens its detail. */
    @Test
    public void personPageFromDetail() throws Exception {
        VideoActivity video = VodPlayerTest.openQuietRiver(StandIn.launchMain());
        View screen = video.getWindow().getDecorView();
        VodTest.awaitTexts(screen, "A family returns to their village by the river.", "Olena Koval");
        tap(screen, "Olena Koval");
        View page = video.findViewById(R.id.video_fragment_container);
        VodTest.awaitTexts(page, "Olena Koval works in Ukrainian film.", "The Quiet River", "Night Train");
        tap(page, "Night Train");
        VodTest.awaitTexts(screen, "A thriller on a night train to Paris.");
    }

    /** V9: the link watch.example/vod/{id} (the one share sends) opens that video's detail. */
    @Test
    public void vodLinkOpensDetail() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/vod/1005"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        StandIn.await("App ready", App::isReady);
        StandIn.await("video opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        VodTest.awaitTexts(video.getWindow().getDecorView(), "Night Train", "A thriller on a night train to Paris.");
    }

    /** Taps the list row (or view) showing the text. */
    static void tap(View root, String text) {
        View item = VodTest.find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
        assertNotNull(text, item);
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView) && !item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
