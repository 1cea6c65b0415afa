package ua.lormelor.lormelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;

/** Signed in, so in their own JVM: the user's history and favourite videos at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodAccountTest extends WithStandIn {
    private static String token;

    /** The detail page's favourite button adds the video to the drawer's favourites list; pressed again, it leaves the stand-in and the open list. */
    @Test
    public void favouriteFromDetailListedThenRemoved() throws Exception {
        MainActivity main = signedInMain();
        VideoActivity video = VodPlayerTest.openQuietRiver(main);
        VodTest.awaitTexts(video.getWindow().getDecorView(), "A family returns to their village by the river.");
        video.findViewById(R.id.favorites).performClick();
        StandIn.await("favourite at the stand-in", () -> get("vod/favorites").contains("\"id\":1001"));

        drawerItem(main, main.getString(R.string.cinema)).findViewById(R.id.image_expand).performClick();
        drawerItem(main, main.getString(R.string.favorite_video)).performClick();
        VodTest.awaitTexts(main.findViewById(R.id.fragment_placeholder), main.getString(R.string.favorite_video), "The Quiet River");

        StandIn.await("add answered", () -> video.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        video.findViewById(R.id.favorites).performClick();
        StandIn.await("favourite gone from the stand-in", () -> !get("vod/favorites").contains("\"id\":1001"));
        StandIn.await("and from the open list", () -> !VodTest.texts(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView()).contains("The Quiet River"));
    }

    /** The drawer's history lists what was played; a row's delete and "Clear" (confirmed) remove them at the stand-in. */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp") // a screen wide and tall enough to show both rows whole
    public void historyListsAndClears() throws Exception {
        MainActivity main = signedInMain();
        get("vod/stats?id=1001&duration=600"); // the user watched 10 min of The Quiet River
        get("vod/stats?id=1003&duration=3600"); // and Mountains of Light to the end
        get("vod/stats?id=1004&duration=100"); // and began Little Fox

        drawerItem(main, main.getString(R.string.history_of_watching)).performClick();
        View page = main.findViewById(R.id.fragment_placeholder);
        VodTest.awaitTexts(page, main.getString(R.string.history_of_watching), main.getString(R.string.continue_watching),
                "The Quiet River", "Mountains of Light", "Little Fox");

        View row = VodTest.find(page, v -> v instanceof TextView && "Mountains of Light".contentEquals(((TextView) v).getText()));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.delete_button).performClick();
        StandIn.await("one removed at the stand-in", () -> !get("vod/history").contains("Mountains of Light"));
        StandIn.await("and from the page", () -> !VodTest.texts(page).contains("Mountains of Light"));

        View clear = VodTest.find(page, v -> v instanceof TextView && main.getString(R.string.clear).contentEquals(((TextView) v).getText()));
        clear.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("history cleared at the stand-in", () -> !get("vod/history").contains("\"id\""));
        StandIn.await("and on the page", () -> !VodTest.texts(page).contains("Little Fox"));
    }

    /**
     * Each favourite set in the player weighs the video's genre; past the weight 10 the
     * stored weights read back give the drawer its recommendations, whose video row the stand-in
     * fills with that genre.
     */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp") // a screen tall enough to show the whole drawer
    public void favouriteInPlayerGivesRecommendations() throws Exception {
        MainActivity main = signedInMain();
        VideoActivity video = VodPlayerTest.openQuietRiver(main);
        VodTest.awaitTexts(video.getWindow().getDecorView(), "A family returns to their village by the river.");
        video.findViewById(R.id.play).performClick();
        StandIn.await("player", () -> VodPlayerTest.exo(VodPlayerTest.playerOf(video)) != null);
        View favourite = VodPlayerTest.playerOf(video).requireView().findViewById(R.id.favorites);
        for (int i = 1; i <= 22; i++) { // on, off, ... on, off: 11 favourites, none left
            favourite.performClick();
            final int toggles = i;
            StandIn.await("toggle " + i + " done", () -> favouriteUpdates() == toggles);
        }
        StandIn.await("no favourite left at the stand-in", () -> !get("vod/favorites").contains("\"id\":1001"));

        String recommended = main.getString(R.string.personal_recommendation);
        drawerItem(main, recommended).performClick();
        StandIn.await("recommendations opened", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)
                instanceof ua.lormelor.lormelor.fragments.RecommendationsFragment);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView();
        VodTest.awaitTexts(page, "The Quiet River", "City of Dreams");
        StandIn.await("dramas only", () -> !VodTest.texts(page).contains("Little Fox"));
    }

    /** HistoryActivity (started only by an intent) shows the same history. */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp")
    public void historyActivityByIntent() throws Exception {
        signedInMain();
        get("vod/stats?id=1003&duration=600");
        App app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        ua.lormelor.lormelor.activities.HistoryActivity history = Robolectric.buildActivity(ua.lormelor.lormelor.activities.HistoryActivity.class,
                new Intent(app, ua.lormelor.lormelor.activities.HistoryActivity.class)).setup().get();
        VodTest.awaitTexts(history.getWindow().getDecorView(), app.getString(R.string.history_of_watching), "Mountains of Light");
    }

    /** Like and then dislike on a video's detail change its counts and reach the stand-in. */
    @Test
    public void likeThenDislike() throws Exception {
        MainActivity main = signedInMain();
        VideoActivity video = VodPlayerTest.openQuietRiver(main);
        VodTest.awaitTexts(video.getWindow().getDecorView(), "A family returns to their village by the river.");
        int liked = Integer.parseInt(((TextView) video.findViewById(R.id.like_cnt)).getText().toString());
        video.findViewById(R.id.like).performClick();
        org.junit.Assert.assertEquals(String.valueOf(liked + 1), ((TextView) video.findViewById(R.id.like_cnt)).getText().toString());
        StandIn.await("like at the stand-in", () -> get("vod/video?id=1001").contains("\"vote\":1,"));

        // closed and opened again, the detail shows the like
        video.finish();
        VideoActivity reopened = VodPlayerTest.openQuietRiver(main);
        TextView likes = reopened.findViewById(R.id.like_cnt);
        TextView dislikes = reopened.findViewById(R.id.dislike_cnt);
        StandIn.await("the like after reopening", () -> String.valueOf(liked + 1).contentEquals(likes.getText()));
        org.junit.Assert.assertEquals(R.drawable.ic_thumb_up, shadowOf(((android.widget.ImageView) reopened.findViewById(R.id.ic_like)).getDrawable()).getCreatedFromResId());
        int disliked = Integer.parseInt(dislikes.getText().toString());
        reopened.findViewById(R.id.dislike).performClick();
        org.junit.Assert.assertEquals(String.valueOf(liked), likes.getText().toString());
        org.junit.Assert.assertEquals(String.valueOf(disliked + 1), dislikes.getText().toString());
        StandIn.await("dislike at the stand-in", () -> get("vod/video?id=1001").contains("\"vote\":-1,"));
    }

    /** Pulling the home page down reloads it: a favourite added elsewhere brings its tab. */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp")
    public void pullToRefreshHome() throws Exception {
        MainActivity main = signedInMain();
        View root = main.getWindow().getDecorView();
        String favourites = main.getString(R.string.favorite_video);
        VodTest.awaitTexts(root, main.getString(R.string.main_page_cinema));
        org.junit.Assert.assertFalse(VodTest.texts(root).contains(favourites));
        send("PUT", "vod/favorites?id=1004"); // added on another device of the user
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                VodTest.find(main.findViewById(R.id.fragment_placeholder), v -> v instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout);
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the pull's release
        VodTest.awaitTexts(root, favourites);
        ((com.google.android.material.tabs.TabLayout) VodTest.find(root, v -> v instanceof com.google.android.material.tabs.TabLayout))
                .getTabAt(2).select();
        VodTest.awaitTexts(root, "Little Fox");
    }

    private static MainActivity signedInMain() throws Exception {
        App app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        token = StandIn.startSignedIn();
        return StandIn.launchMain();
    }

    /** Opens the drawer (if closed) and gives the row showing the text. */
    static View drawerItem(MainActivity activity, String text) throws InterruptedException {
        View drawer = activity.findViewById(R.id.drawer_fragment_placeholder);
        androidx.drawerlayout.widget.DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        if (!layout.isDrawerOpen(androidx.core.view.GravityCompat.START)) shadowOf(activity).clickMenuItem(android.R.id.home);
        StandIn.await(text + " in the drawer", () -> VodTest.find(drawer, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null);
        View item = VodTest.find(drawer, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        return item;
    }

    /** How many times the app announced a changed favourite video (the player's last step of a toggle). */
    private static long favouriteUpdates() {
        return shadowOf(androidx.test.core.app.ApplicationProvider.<android.app.Application>getApplicationContext()).getBroadcastIntents().stream()
                .filter(i -> "li.prostotv.Broadcast.VodFavoriteUpdated".equals(i.getAction())).count();
    }

    /** A GET at the stand-in as the signed-in user. */
    static String get(String path) {
        return send("GET", path);
    }

    static String send(String method, String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
