package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;

/** VOD browsing jobs without an account, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp") // a screen big enough to show whole rows and grids
public class VodBrowseTest extends WithStandIn {

    /** A person on a video's detail opens their page with the stand-in's filmography; a film there opens its detail. */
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

    /** The link watch.example/vod/{id} (the one share sends) opens that video's detail. */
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

    /** A cinema row's header opens its grid, paged from the stand-in; the filter dialog's genre re-pages it. */
    @Test
    public void collectionGridAndFilter() throws Exception {
        MainActivity main = StandIn.launchMain();
        View root = cinemaTab(main);
        header(root, "New releases").performClick();
        StandIn.await("filters offered", () -> main.findViewById(R.id.open_filters) != null && main.findViewById(R.id.open_filters).isShown());
        View page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView();
        VodTest.awaitTexts(page, "Mountains of Light", "City of Dreams", "The Quiet River", "Little Fox");
        touch(page.findViewById(R.id.toolbar_bg)); // an empty strip of the collection, over the home page's top banner
        assertEquals("a tap on the collection starts no channel beneath it", View.GONE, main.findViewById(R.id.drag_layuot).getVisibility());
        main.findViewById(R.id.open_filters).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StandIn.await("filter menu", () -> VodTest.texts(dialog).contains(main.getString(R.string.vod_filters_genres)));
        tap(dialog, main.getString(R.string.vod_filters_genres));
        StandIn.await("genres listed", () -> VodTest.texts(dialog).contains("Documentary"));
        tap(dialog, "Documentary");
        dialog.findViewById(R.id.wf_apply).performClick();
        StandIn.await("only the documentary", () -> VodTest.texts(page).contains("Mountains of Light") && !VodTest.texts(page).contains("Little Fox"));
    }

    /** The header of a row of collections opens the list of those collections; one of them opens its videos. */
    @Test
    public void collectionGroupList() throws Exception {
        MainActivity main = StandIn.launchMain();
        View root = cinemaTab(main);
        StandIn.await("Selections row", () -> VodTest.texts(root).contains("Selections"));
        header(root, "Selections").performClick();
        StandIn.await("group list opened", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof vod.player.CollectionFragment);
        View groups = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView();
        VodTest.awaitTexts(groups, "Free to watch", "Evening picks");
        tap(groups, "Evening picks");
        StandIn.await("collection opened", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof vod.player.CollectionVideosFragment);
        VodTest.awaitTexts(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView(), "Night Train", "Laughing Matters");
    }

    /** The search screen's filter tab: two genres picked, applied, the results paged from the stand-in. */
    @Test
    public void catalogueFilter() throws Exception {
        MainActivity main = StandIn.launchMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        View search = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView();
        com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout)
                VodTest.find(search, v -> v instanceof com.google.android.material.tabs.TabLayout);
        tabs.getTabAt(1).select();
        String genres = main.getString(R.string.vod_filters_genres);
        StandIn.await("filter menu", () -> VodTest.texts(root).contains(genres));
        tap(root, genres);
        StandIn.await("genres listed", () -> VodTest.texts(root).contains("Comedy"));
        tap(root, "Drama");
        tap(root, "Comedy");
        main.findViewById(R.id.apply).performClick();
        StandIn.await("filter menu again", () -> VodTest.texts(root).contains(genres));
        main.findViewById(R.id.apply).performClick();
        StandIn.await("results", () -> VodTest.texts(root).contains("Laughing Matters") && VodTest.texts(root).contains("The Quiet River"));
        StandIn.await("only dramas and comedies", () -> !VodTest.texts(root).contains("Little Fox") && !VodTest.texts(root).contains("Night Train"));
    }

    /** The VOD configuration reloaded (as after a sign-in) is announced (VodConfigUpdated); the drawer lists its modules. */
    @Test
    public void vodConfigurationReachesTheDrawer() throws Exception {
        MainActivity main = StandIn.launchMain();
        vod.provider.VodProvider.clearAndUpdate(main); // as after a sign-in or an ISP change
        StandIn.await("VodConfigUpdated sent", () -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "li.prostotv.Broadcast.VodConfigUpdated".equals(i.getAction())));
        VodAccountTest.drawerItem(main, main.getString(R.string.cinema)).findViewById(R.id.image_expand).performClick();
        VodAccountTest.drawerItem(main, "Kids").performClick();
        VodTest.awaitTexts(main.findViewById(R.id.fragment_placeholder), "Cartoons", "Free to watch");
    }

    /** A module reloaded with fewer categories than the chosen tab (VodConfigUpdated) shows its "All" rows again, and only its tabs. */
    @Test
    public void reloadWithFewerCategories() throws Exception {
        MainActivity main = StandIn.launchMain();
        VodAccountTest.drawerItem(main, main.getString(R.string.cinema)).performClick();
        View page = main.findViewById(R.id.fragment_placeholder);
        VodTest.awaitTexts(page, "New releases", "Series");
        ((TabLayout) VodTest.find(page, v -> v instanceof TabLayout)).getTabAt(4).select(); // Series, the last
        StandIn.await("the Series tab", () -> VodTest.listed(page).equals(java.util.List.of("City of Dreams")));
        int[] was = backend.ModulesForTests.setCategories(server, 1, 5); // only Films left
        try {
            main.sendBroadcast(new Intent("li.prostotv.Broadcast.VodConfigUpdated"));
            VodTest.awaitTexts(page, "New releases", "Free to watch", "Evening picks"); // the rows of "All"
            StandIn.await("tabs All and Films", () -> ((TabLayout) VodTest.find(page, v -> v instanceof TabLayout)).getTabCount() == 2);
        } finally {
            backend.ModulesForTests.setCategories(server, 1, was);
        }
    }

    /** The home page's Cinema tab, filled from the stand-in. */
    static View cinemaTab(MainActivity main) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        StandIn.await("home tabs", () -> VodTest.find(root, v -> v instanceof com.google.android.material.tabs.TabLayout
                && ((com.google.android.material.tabs.TabLayout) v).getTabCount() >= 2) != null);
        ((com.google.android.material.tabs.TabLayout) VodTest.find(root, v -> v instanceof com.google.android.material.tabs.TabLayout)).getTabAt(1).select();
        StandIn.await("cinema rows", () -> VodTest.texts(root).contains("New releases"));
        return root;
    }

    /** The header (R.id.head) of the row titled so. */
    static View header(View root, String title) {
        View item = VodTest.find(root, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (item.getId() != R.id.head) item = (View) item.getParent();
        return item;
    }

    /** A real touch (down, up) at the middle of the view, given to the window as a finger's. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
