package ua.lormelor.lormelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.utg.prostotv.mobile.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ua.lormelor.lormelor.activities.MainActivity;

/** Drawer → the channel grid by category, with the hide-adult setting on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ChannelGridTest extends WithStandIn {
    @Test
    public void drawerTvChannelsOpensTheGridWithoutAdultChannels() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putBoolean("hideAdultChannels", true).commit();
        MainActivity activity = StandIn.launchMain();

        View row = drawerRow(activity.findViewById(R.id.nav_view), activity.getString(R.string.tv_channels));
        assertNotNull("TV channels in the drawer", row);
        row.performClick();
        // Advancing the clock by a second also runs work posted with a delay, not only what is
        // queued now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the header's category strip: the stand-in's categories but Adult; a tap shows its channels
        View grid = activity.findViewById(R.id.fragment_placeholder);
        StringBuilder texts = new StringBuilder();
        texts(grid, texts);
        // Texts are joined with '|', so this match needs these five categories to be adjacent and
        // in this order.
        assertTrue(texts.toString(), texts.toString().contains("|News|Movies|Kids|Sport|Radio|"));
        assertFalse(texts.toString(), texts.toString().contains("Adult"));
        drawerRow(grid, "All channels").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts.setLength(0);
        texts(grid, texts);
        assertTrue(texts.toString(), texts.toString().contains("News 24 HD"));
        assertTrue(texts.toString(), texts.toString().contains("Cinema One HD"));
        assertTrue(texts.toString(), texts.toString().contains("Sport Arena HD"));
        assertFalse(texts.toString(), texts.toString().contains("Night Club 18+"));
    }

    /**
     * Finds the first TextView, in depth-first order, whose text equals name. It then climbs to
     * the ancestor that sits directly inside a RecyclerView, which is the list item, so a click
     * reaches the row's listener. With no RecyclerView above it, the climb goes to the top of the
     * tree.
     */
    static View drawerRow(View view, String name) {
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = drawerRow(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Hidden views and their whole subtrees are skipped, and each shown TextView adds its text
     * plus '|'; shown texts "News" then "Movies" give "News|Movies|".
     */
    static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
