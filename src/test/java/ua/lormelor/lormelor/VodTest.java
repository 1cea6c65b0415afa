package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.VideoActivity;

/** VOD jobs reached from the main screen as a user reaches them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodTest extends WithStandIn {
    private static MainActivity startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIn.await("App ready", App::isReady);
        View splash = activity.findViewById(R.id.splash);
        StandIn.await("splash gone", () -> !splash.isShown());
        return activity;
    }

    /** The home page's Cinema tab shows the stand-in's main collections and their videos. */
    @Test
    public void homeCinemaTab() throws Exception {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        StandIn.await("home tabs", () -> find(root, v -> v instanceof TabLayout && ((TabLayout) v).getTabCount() >= 2) != null);
        TabLayout tabs = (TabLayout) find(root, v -> v instanceof TabLayout);
        tabs.getTabAt(1).select();
        StandIn.await("cinema rows", () -> texts(root).contains("New releases") && texts(root).contains("The Quiet River"));
    }

    /** A video opened from a home row starts VideoActivity, whose detail shows the stand-in's info. */
    @Test
    public void videoFromRowOpensDetail() throws Exception {
        VideoActivity video = openFromHome();
        View detail = video.getWindow().getDecorView();
        StandIn.await("detail of the stand-in's video", () -> texts(detail).contains("A family returns to their village by the river."));
    }

    /** Opens "The Quiet River" from the home page's cinema row, as a user does. */
    private static VideoActivity openFromHome() throws Exception {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        StandIn.await("home tabs", () -> find(root, v -> v instanceof TabLayout && ((TabLayout) v).getTabCount() >= 2) != null);
        ((TabLayout) find(root, v -> v instanceof TabLayout)).getTabAt(1).select();
        StandIn.await("cinema rows", () -> texts(root).contains("The Quiet River"));
        View item = find(root, v -> v instanceof TextView && "The Quiet River".contentEquals(((TextView) v).getText()));
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity started", started);
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001L, started.getLongExtra("video_id", 0));
        return Robolectric.buildActivity(VideoActivity.class, started).setup().get();
    }

    /** The drawer's cinema item opens the first module: its digest, rows and category tabs from the stand-in; tabs switched back and forth each list only their category's videos, "All" its rows again. */
    @Test
    @Config(qualifiers = "w1200dp-h1600dp") // a screen big enough to show a whole tab
    public void drawerOpensModule() throws Exception {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View drawer = activity.findViewById(R.id.drawer_fragment_placeholder);
        String cinema = activity.getString(R.string.cinema);
        StandIn.await("cinema in the drawer", () -> find(drawer, v -> v instanceof TextView && cinema.contentEquals(((TextView) v).getText())) != null);
        View item = find(drawer, v -> v instanceof TextView && cinema.contentEquals(((TextView) v).getText()));
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        awaitTexts(root, "City of Dreams", "New releases", "Documentaries");
        View page = activity.findViewById(R.id.fragment_placeholder);
        String[][] videos = {null, {"The Quiet River", "Laughing Matters", "Night Train"}, {"Mountains of Light"}, {"Little Fox"}, {"City of Dreams"}};
        for (int tab : new int[] {1, 4, 1, 3, 2, 3, 2, 4, 3, 1}) { // Films, Series, Cartoons, Documentaries back and forth
            ((TabLayout) find(page, v -> v instanceof TabLayout)).getTabAt(tab).select();
            java.util.List<String> wanted = java.util.Arrays.asList(videos[tab]);
            try {
                StandIn.await("tab " + tab, () -> listed(page).equals(wanted));
            } catch (AssertionError e) {
                throw new AssertionError("tab " + tab + " wanted " + wanted + ", listed " + listed(page));
            }
        }
        ((TabLayout) find(page, v -> v instanceof TabLayout)).getTabAt(0).select(); // back to "All": its rows again
        awaitTexts(page, "New releases", "The Quiet River");
    }

    /** The search menu finds the stand-in's videos, catch-up recordings and local channels (by name); nothing found shows the empty view. */
    @Test
    public void searchFromMenu() throws Exception {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.EditText input = activity.findViewById(R.id.search_input);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).requireView();
        input.setText("news");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        awaitTexts(page, "News 24 HD", "Morning News", "HD 0+"); // the channel by name, the catch-up with its channel's quality
        input.setText("night");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StandIn.await("the new query's results", () -> texts(page).contains("Night Train") && !texts(page).contains("Morning News"));
        input.setText("zzzz");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        StandIn.await("nothing found", () -> !texts(root).contains("Night Train") && activity.findViewById(R.id.empty).isShown());
    }

    /** Waits until the screen shows every text; on failure the message lists what it shows. */
    static void awaitTexts(View root, String... wanted) throws InterruptedException {
        try {
            StandIn.await("texts", () -> java.util.Arrays.stream(wanted).allMatch(texts(root)::contains));
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + java.util.Arrays.toString(wanted) + ", screen:\n" + texts(root));
        }
    }

    /** The video titles a module page's list shows below its header, in order. */
    static java.util.List<String> listed(View page) {
        androidx.recyclerview.widget.RecyclerView grid = page.findViewById(R.id.grid);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View title = grid.getChildAt(i).findViewById(R.id.title);
            if (grid.getChildAdapterPosition(grid.getChildAt(i)) > 0 && title instanceof TextView) titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
