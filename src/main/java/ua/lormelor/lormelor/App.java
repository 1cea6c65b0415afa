/*
 * Application subclass that sets up shared services at process start and keeps a static ready flag
 * that screens can read. onCreate initialises the SDKs, the API client, the database-backed caches
 * and the request headers. It then registers a receiver for the app's data broadcasts and starts
 * loading ISP settings, plans and, with a stored JWT, the user. Each handled broadcast triggers
 * reloads in the provider classes and a call to updateReadiness, which checks the loaded data in a
 * fixed order and sets the flag. The static instance lets static code reach the application
 * context.
 */
package ua.lormelor.lormelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.utg.prostotv.mobile.R;

import api.ApiClient;
import api.ApiHeaders;
import app.network.BuildFlags;
import ua.lormelor.common.cache.DatabaseHolder;
import app.media.LocaleHelper;
import logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.LiteProgramCache;
import vod.provider.PaymentBundleProvider;
import vod.provider.Placeholder;
import vod.provider.PlansCache;
import vod.provider.RecommendationProvider;
import vod.provider.TopBannersManager;
import vod.provider.UserSession;
import vod.provider.VodProvider;

import ua.lormelor.common.cache.LormelorDatabese;
import ua.lormelor.common.models.plans.PaymentGateway;
import ua.lormelor.lormelor.activities.WebViewActivity;

public class App extends MultiDexApplication {

    private static App instance;

    private static boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The first switch maps each action string to a small id and the second runs that id's reload
     * steps; an action without a case keeps actionId at -1 and passes through both switches with
     * no effect.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            Logger.log("eventReceiver action %s", action);
            // Reloads started here get the context with the app's language applied, falling back
            // to the plain application context when applyLanguage returns null.
            Context localized = LocaleHelper.applyLanguage(getApplicationContext());
            final Context context = localized == null
                    ? getApplicationContext()
                    : localized;
            int actionId = -1;
            switch (action) {
                case "li.prostotv.Broadcast.UserChanged":
                    actionId = 0;
                    break;
                case "li.prostotv.Broadcast.JWTUpdated":
                    actionId = 1;
                    break;
                case "li.prostotv.Broadcast.TopChannelsUpdated":
                    actionId = 2;
                    break;
                case "li.prostotv.Broadcast.PlansUpdated":
                    actionId = 3;
                    break;
                case "li.prostotv.Broadcast.ChannelsUpdated":
                    actionId = 4;
                    break;
                case "li.prostotv.Broadcast.TopBannersUpdated":
                    actionId = 5;
                    break;
                case "li.prostotv.Broadcast.LiteProgramUpdated":
                    actionId = 6;
                    break;
                case "li.prostotv.Broadcast.IspHasChanged":
                    actionId = 7;
                    break;
            }
            switch (actionId) {
                // A user change reloads the ISP settings and the plans, then rechecks readiness
                // with whatever is loaded at that moment.
                case 0:
                    IspManager.forceReload(context);
                    PlansCache.updatePlans(context);
                    updateReadiness();
                    break;
                // A new JWT clears the ISP and starts loading it again; readiness is not rechecked
                // here.
                case 1:
                    Logger.log("JWT_UPDATED");
                    IspManager.clearIsp();
                    IspManager.start(context);
                    break;
                // Updates of top channels, plans, top banners and lite programs only recheck
                // readiness, since each may fill one of the values updateReadiness waits for.
                case 2:
                case 3:
                case 5:
                case 6:
                    updateReadiness();
                    break;
                // Lite programs are reset before readiness is checked and reloaded after it, and
                // top banners are refreshed as well.
                case 4:
                    Logger.log("CHANNELS_UPDATED");
                    Placeholder.doNothing();
                    LiteProgramCache.reset();
                    updateReadiness();
                    TopBannersManager.updateTopBanners(context);
                    LiteProgramCache.updateLitePrograms(context);
                    break;
                // An ISP change clears the channels and banners and refreshes the playlist,
                // payment bundles and VOD data before rechecking readiness.
                case 7:
                    Logger.log("ISP_HAS_CHANGED");
                    ChannelManager.clear();
                    TopBannersManager.clear();
                    IspManager.refreshIspPlaylist();
                    PaymentBundleProvider.refreshBundles(context);
                    VodProvider.clearAndUpdate(context);
                    updateReadiness();
                    break;
            }
        }
    };

    /**
     * Reads the application label as a string resource, so the result follows the context's
     * locale.
     */
    public static String getAppLabel(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Both version readers ask the PackageManager for this package and return an empty string if
     * it cannot be found; here the integer versionCode becomes text, so 42 gives "42".
     */
    public static String getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Registers the image loader the drawer library uses: a 56 dp grey person icon with 16 dp
     * padding serves as the placeholder, and Glide loads each URI into its view with that
     * placeholder shown meanwhile.
     */
    private void setupImageLoader() {
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public Drawable placeholder(Context context) {
                return new IconicsDrawable(context, MaterialDrawerFont.Icon.mdf_person)
                        .colorRes(R.color.md_grey_800)
                        .backgroundColorRes(R.color.md_grey_400)
                        .sizeDp(56)
                        .paddingDp(16);
            }

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Glide.with(imageView.getContext())
                        .load(uri)
                        .placeholder(placeholder)
                        .into(imageView);
            }
        });
    }

    /**
     * Opens WebViewActivity on the API base URL joined with the EULA path resource, with the EULA
     * title and the theme's background colour as extras. The colour is resolved from
     * android.R.attr.colorBackground and masked to its low 24 bits, dropping alpha, so 0xFF303030
     * becomes "#303030".
     */
    public static void openEula(Context context) {
        TypedValue a = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, a, true);
        String background = String.format("#%06X", 0xFFFFFF & a.data);
        String text = String.format("%06X", 0xFFFFFF & a.data);
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", ApiClient.getBaseUrl() + context.getString(R.string.prostotv_eula_url));
        intent.putExtra("background", background);
        intent.putExtra("title", context.getString(R.string.eula_title));
        context.startActivity(intent);
    }

    /**
     * Registered on the application once in onCreate and removed in onTerminate; eventReceiver
     * only sees actions listed in this filter.
     */
    private void registerReceivers() {
        final IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("li.prostotv.Broadcast.UserChanged");
        eventFilter.addAction("li.prostotv.Broadcast.IspHasChanged");
        eventFilter.addAction("li.prostotv.Broadcast.ChannelsUpdated");
        eventFilter.addAction("li.prostotv.Broadcast.TopBannersUpdated");
        eventFilter.addAction("li.prostotv.Broadcast.TopChannelsUpdated");
        eventFilter.addAction("li.prostotv.Broadcast.LiteProgramUpdated");
        eventFilter.addAction("li.prostotv.Broadcast.PlansUpdated");
        eventFilter.addAction(Intent.ACTION_TIME_TICK);
        eventFilter.addAction("li.prostotv.Broadcast.VodConfigUpdated");
        eventFilter.addAction("li.prostotv.Broadcast.JWTUpdated");
        registerReceiver(eventReceiver, eventFilter);
    }

    /**
     * Compares with the previous value so the app-state broadcast goes out only on a real change,
     * for example false to true, while repeated calls with the same value only log.
     */
    private static void setReady(boolean ready) {
        boolean old = App.ready;
        App.ready = ready;
        Logger.log("Set AppIsReady: %b", ready);
        if (old != App.ready) {
            App.getInstance().getApplicationContext().sendBroadcast(
                    new Intent("li.prostotv.Broadcast.AppStateChanged"));
        }
    }

    /**
     * The first failing check decides. No ISP settings or no channels always means not ready, but
     * once those exist, incorrect time settings make the app ready without banners, lite programs
     * or top channels. With a stored JWT a user is also required, and plans too unless
     * BuildFlags.LOGGING is set.
     */
    public static void updateReadiness() {
        if (IspManager.getIsp() == IspManager.DUMMY_PROVIDER) {
            Logger.log("settings are not loaded");
            setReady(false);
            return;
        }
        if (ChannelManager.getAllChannels() == null) {
            Logger.log("no ChannelProvider");
            setReady(false);
            return;
        }
        if (!IspManager.isTimeSettingsOk()) {
            Logger.log("Time is incorrect - app is ready");
            setReady(true);
            return;
        }
        if (TopBannersManager.INSTANCE.getBanners() == null) {
            Logger.log("no TopBannerProvider");
            setReady(false);
            return;
        }
        if (LiteProgramCache.getLitePrograms() == null) {
            Logger.log("no LiteProgramProvider");
            setReady(false);
            return;
        }
        if (ChannelManager.getTopChannels() == null) {
            Logger.log("no TopChannels");
            setReady(false);
            return;
        }
        if (UserSession.getJwt(getInstance().getApplicationContext()) != null) {
            if (UserSession.getUser() == null) {
                Logger.log("no User");
                setReady(false);
                return;
            }
            if (PlansCache.getPlans() == null && !BuildFlags.LOGGING) {
                Logger.log("no Plans");
                setReady(false);
                return;
            }
        }
        Logger.log("App seems to be loaded");
        setReady(true);
    }

    /**
     * Order matters here: instance is assigned before the receiver is registered and loading
     * starts, because updateReadiness and setReady reach the context through getInstance(). The
     * database DAOs are handed to the caches before anything loads.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        Logger.log("onCreate fired");
        instance = this;

        final Context context = this.getApplicationContext();
        ApiClient.init(context);
        final LormelorDatabese lormelorDatabese = LormelorDatabese.Companion.getDatabase(this);
        DatabaseHolder.setCacheDao(lormelorDatabese.getCacheDao());
        RecommendationProvider.setStore(lormelorDatabese.getRecommendationDao());

        // Each setter stores a value for ApiHeaders to send; the screen size is width x height in
        // pixels, for example "1080x2340".
        ApiHeaders.setAppName(getAppLabel(context));
        ApiHeaders.setAppVersionCode(getVersionCode(context));
        ApiHeaders.setAppVersionName(getVersionName(context));
        ApiHeaders.setPlatform("Mobile");
        ApiHeaders.setAccept("application/vnd.lormelor.v9+json");
        ApiHeaders.setDeviceId(
                Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
        ApiHeaders.setDeviceType("mobile");
        ApiHeaders.setBuild(Build.DISPLAY);
        ApiHeaders.setScreenResolution(
                getApplicationContext().getResources().getDisplayMetrics().widthPixels + "x" +
                getApplicationContext().getResources().getDisplayMetrics().heightPixels);
        ApiHeaders.setPackageName("com.utg.prostotv.mobile");
        ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(getApplicationContext()));

        ApiHeaders.setUserAgent(String.format("android.smartphone@%s-%s",
                "4.16.13", 7848));

        // The eth0 and wlan0 MAC addresses, when found, are formatted and trimmed into extra
        // headers; the map is only set if at least one exists, so a device with neither leaves
        // extra headers untouched.
        Map<String, String> extra = new HashMap<>();
        final String macAddressEth = ApiHeaders.getMacAddress("eth0");
        if (macAddressEth != null) {
            extra.put("Device-Mac-Eth",
                    ApiClient.formatMac(macAddressEth).trim());
        }
        final String macAddressWlan = ApiHeaders.getMacAddress("wlan0");
        if (macAddressWlan != null) {
            extra.put("Device-Mac-Wlan",
                    ApiClient.formatMac(macAddressWlan).trim());
        }
        if (extra.size() > 0) {
            ApiHeaders.setExtraHeaders(extra);
        }

        // Plans are restricted to the ANDROID and WEB gateway types.
        PlansCache.setSupportedGatewayTypes(Arrays.asList(
                PaymentGateway.Type.ANDROID,
                PaymentGateway.Type.WEB
        ));

        registerReceivers();
        setupImageLoader();

        BuildFlags.logFlavorName();

        // Cold start of the readiness chain: settings, then the ISP playlist, channels and what
        // follows them, and the plans, signed in or not. With a stored JWT, the user updateReadiness
        // waits for is loaded too; the gateway types above must be set before plans arrive.
        IspManager.start(context);
        PlansCache.updatePlans(context);
        if (UserSession.getJwt(context) != null) {
            UserSession.updateUser(context);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(eventReceiver);
        Logger.log("onTerminate fired");
    }

}
