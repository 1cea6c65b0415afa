/*
 * Walks four preferences of the support settings screen, each checked by its visible effect: a
 * dialog, a started intent, or a toast with cleared caches. Settings are opened from the main
 * activity through SupportTest's helper. Intents are taken from the settings activity's shadow in
 * the order the clicks start them.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.WebViewActivity;
import ua.lormelor.lormelor.fragments.SupportSettingsFragment;
import vod.provider.ChannelManager;

/** The settings' help, EULA, rate and clear data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest extends WithStandIn {
    /** TV help; EULA in the web view; rate opens the store page; clear data drops the channels and loads them again. */
    @Test
    public void helpEulaRateClear() throws Exception {
        MainActivity main = StandIn.launchMain();
        SupportSettingsFragment settings = SupportTest.openSettings(main);
        Activity activity = settings.requireActivity();

        // Help first shows a dialog whose positive button leads to the TV help text in a second
        // dialog.
        settings.findPreference("help").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("TV", help.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.product_help_tv), help.getContentView().getText().toString());

        settings.findPreference("eula").performClick();
        Intent eula = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, eula).setup().get();
        assertEquals(activity.getString(R.string.eula_title), web.getTitle().toString());
        assertEquals(server.baseUrl() + "eula",
                shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());

        // Rate starts the store view intent directly, with no dialog in between.
        settings.findPreference("rate").performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        settings.findPreference("clear").performClick();
        assertEquals(activity.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        assertNull(ChannelManager.getAllChannels());
        assertFalse(App.isReady());
        StandIn.await("reloaded", () -> App.isReady() && ChannelManager.getAllChannels() != null);
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null when there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
