/*
 * Hosts the app's main screen: a fragment container for the home, list and video pages, a side
 * drawer, and a draggable player panel (DragLayout) that holds PlayerFragment above
 * BelowPlayerFragment. Startup runs from onCreate through onResume into onAppReady, which waits
 * for App.isReady(), removes the splash, handles the launch intent as a deep link and may resume
 * the last channel. A broadcast receiver registered in onCreate turns app-wide events
 * (connectivity, channel updates, global errors, language change) into view-model refreshes and
 * fragment updates. Channel playback passes through checkAndPlayChannel, which may ask for a PIN
 * or an age confirmation before playChannel updates the player, the panel below it, the channel
 * list and the saved last channel.
 */
package ua.lormelor.lormelor.activities;

import vod.player.CollectionFragment;
import vod.player.CollectionVideosFragment;
import vod.PersonFragment;
import vod.player.VideoPlayerFragment;
import vod.player.VodModuleFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.facebook.appevents.AppEventsLogger;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.utg.prostotv.mobile.R;

import app.media.LoadGate;
import app.media.LocaleHelper;

import app.network.BuildFlags;
import app.network.ConnectionQualityManager;
import app.network.DisplayUtils;

import app.notification.dialog.ConfirmDialog;
import app.notification.dialog.ContactSupportDialog;
import app.notification.dialog.NotificationDialog;
import app.notification.dialog.PinDialog;

import bundles.viewmodel.HistoryViewModel;
import bundles.viewmodel.MainViewModel;

import connection.Connectivity;

import history.HistoryFragment;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import api.ApiClient;
import api.LanguageUtils;
import api.RemoteAuth;

import com.google.android.exoplayer2.video.VideoSize;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.LiteProgramCache;
import vod.provider.PlansCache;
import vod.provider.RecommendationProvider;
import vod.provider.TopBannersManager;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.ads.Ad;
import ua.lormelor.common.ads.AdsDisplay;
import ua.lormelor.common.ads.AdsDisplayListener;
import ua.lormelor.common.models.CasError;
import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelCategory;
import ua.lormelor.common.models.Program;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.prosto.Support;
import ua.lormelor.common.models.prosto.SupportContact;
import ua.lormelor.common.models.vod.Collection;
import ua.lormelor.common.models.vod.CollectionCollection;
import ua.lormelor.common.models.vod.People;
import ua.lormelor.common.models.vod.Video;
import ua.lormelor.common.models.vod.Videos;
import ua.lormelor.common.network.RequestInterceptor;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.fragments.BelowPlayerFragment;
import ua.lormelor.lormelor.fragments.DrawerFragment;
import ua.lormelor.lormelor.fragments.MainFragment;
import ua.lormelor.lormelor.fragments.MainListFragment;
import ua.lormelor.lormelor.fragments.PlayerFragment;
import ua.lormelor.lormelor.fragments.RecommendationsFragment;
import ua.lormelor.lormelor.fragments.RegularPaymentFragment;
import ua.lormelor.lormelor.fragments.SearchTabsFragment;
import ua.lormelor.lormelor.onboarding.OnboardingActivity;
import ua.lormelor.lormelor.views.DragLayout;
import ua.lormelor.lormelor.views.NoConnectionScreen;
import ua.lormelor.lormelor.views.SplashScreen;
import ua.lormelor.lormelor.views.TrialScreen;

/**
 * The activity also serves as the AdsDisplay that fragments call, and it exposes public playback,
 * navigation and analytics methods that its fragments reach through their host activity.
 */
public class MainActivity extends BaseVideoActivity implements AdsDisplay {
    /**
     * Count of rating-relevant actions after which the rate dialog appears; countActionForRating
     * shows it when the counter equals this value and stops counting once the counter is above it.
     */
    private static final int    TIME_TO_RATE                       = 20;

    /**
     * SharedPreferences key that keeps actionsToRate across launches; the dialog handlers below
     * store 21, -100 or 0 here depending on the button pressed.
     */
    private static final String PREF_ACTIONS_TO_RATE               = "ua.prosto.tv.actions_to_rate";

    /**
     * Channel waiting to be played once startup ends; saveLastChannelIfNeeded plays it and then
     * clears it, so it plays at most once.
     */
    private Channel                         pendingChannel;
    /**
     * Category chosen in the drawer or list; previous/next channel navigation stays inside it, and
     * it is saved both to preferences and to the instance state, whose save step reads its id.
     */
    private ChannelCategory                 currentCategory;

    private BroadcastReceiver               eventReceiver;
    /**
     * Gate for the unread-messages dialog: showNotification clears it before showing, and each
     * unread-count broadcast sets it again, so one broadcast yields at most one dialog.
     */
    private Boolean                         unreadNotified                 = true;
    /**
     * Local copy of App.isReady(); key handling for channel switching only runs while it is true,
     * and onAppReady sets it.
     */
    private boolean                         appReady                       = false;
    /**
     * True once the current intent has been consumed as a deep link; while false, parseIntentData
     * may start the last watched channel instead.
     */
    private boolean                         parsedIntent                   = false;
    /**
     * When true, getActiveCategory reports the top-channels category instead of currentCategory.
     */
    private boolean                         topCategoryPlaying             = false;
    /**
     * When true, the PiP callback only forwards the change to pipListener, configuration changes
     * are ignored and canEnterPip always allows PiP.
     */
    private boolean                         pipActive                      = false;
    /**
     * -1 means the counter has not yet been read from preferences; countActionForRating loads it
     * on first use.
     */
    private int                             actionsToRate                  = -1;
    /**
     * Time in milliseconds of the last key press that was allowed through onKeyDown's debounce.
     */
    private long                            lastKeyTime                    = 0L;

    /**
     * Kept so onDestroy can cancel a status-bar colour animation still running.
     */
    private ValueAnimator                   statusBarAnimator;
    /**
     * Listener and ad kind waiting for the user to come back from an ad; onBackFromAds reports the
     * ad done and clears both.
     */
    private AdsDisplayListener              adsListener;
    private VideoPlayerFragment.PipListener pipListener;

    /**
     * Main-looper handler for the delayed login checks; onDestroy removes every callback and
     * message it still holds.
     */
    private final Handler                 mainHandler       = new Handler(Looper.getMainLooper());
    private       RemoteAuth              remoteAuth;
    private       RemoteAuth.Listener     remoteAuthListener;
    private       FirebaseAnalytics       analytics;
    /**
     * Single-thread executor handed to CastContext; onDestroy casts it back to ExecutorService to
     * shut it down, which holds because Executors.newSingleThreadExecutor returns one.
     */
    private       Executor                executor          = Executors.newSingleThreadExecutor();
    /**
     * While non-null, onStart does not restart the player and onResume treats the resume as a
     * return from an ad.
     */
    private       Ad                      pendingAd;
    /**
     * Kept so showTokenExpiredDialog does not stack a second copy over one already showing.
     */
    private       MaterialDialog          tokenExpiredDialog;
    private       HistoryViewModel        historyViewModel;
    MainViewModel channelViewModel;

    /**
     * Created in setupPlayerFragments and in the drawer's radio handler; mainListFragment is set
     * back to null whenever the home or module page replaces the content container.
     */
    PlayerFragment     playerFragment;
    BelowPlayerFragment belowPlayerFragment;
    DrawerFragment     drawerFragment;
    MainListFragment   mainListFragment;

    /**
     * Default shared preferences, read for settings such as usePiP, rememberLastChannel and
     * hideAdultChannels and written for the last channel, category and rating counter.
     */
    SharedPreferences preferences;
    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.splash) SplashScreen    splash;
    @BindView(R.id.toolbar) MaterialToolbar toolbar;
    @BindView(R.id.top_logo) ImageView       topLogo;
    @BindView(R.id.drawer_layout) DrawerLayout    drawerLayout;
    @BindView(R.id.nav_view) NavigationView  navigationView;
    @BindView(R.id.drag_layuot) DragLayout      dragLayout;
    @BindView(R.id.channel_name) TextView        channelName;
    @BindView(R.id.program_name) TextView        programName;
    @BindView(R.id.play_pause) ImageView       playPause;
    @BindView(R.id.small_description_area) FrameLayout     smallDescriptionArea;
    @BindView(R.id.close_drag) ImageView       closeDrag;

    @BindView(R.id.no_connection) NoConnectionScreen noConnectionScreen;
    @BindView(R.id.trial_screen) TrialScreen         trialScreen;
    @BindView(R.id.root_layout) FrameLayout         rootLayout;
    @BindView(R.id.app_bar) AppBarLayout        appBarLayout;
    @BindView(R.id.fragment_placeholder) FragmentContainerView            fragmentContainerView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // LoadGate is restarted before anything else so this activity's loading starts from a
        // fresh gate.
        LoadGate.restart();

        // The Iconics inflater factory must be installed before super.onCreate, because a
        // LayoutInflater accepts only one factory and AppCompat sets its own during onCreate
        // otherwise.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding has to follow setContentView, since the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        analytics = FirebaseAnalytics.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        channelViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        // On API 28 and lower the status bar starts black; the drawer's recommendation and history
        // handlers later animate it to the primary dark colour.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // Snapshot only; onAppReady keeps it current when readiness changes.
        appReady = App.isReady();

        // Setup the toolbar.
        setSupportActionBar(toolbar);

        // The drawer fragment is created before the home page and edge-to-edge insets are set up,
        // so applyWindowInsets can pass insets to it.
        setupDrawer();
        setupEdgeToEdge();

        showHomeFragment();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        // Starting category comes from saved state in ChannelManager; onRestoreInstanceState may
        // replace it after a recreate.
        currentCategory = ChannelManager.getSavedCategory(this);

        // Player fragments are attached and then the panel is hidden, so the app opens with no
        // player visible until a channel is played.
        setupPlayerFragments();
        closeDragLayout();
        // The splash consumes every touch, so views beneath it cannot be tapped while it is
        // visible.
        splash.setOnTouchListener(MainActivity::onSplashTouch);

        // Listener for RemoteAuth discovery: when a service is found and a user with a JWT is
        // signed in, it remembers the service URL and offers a dialog; accepting sends the JWT to
        // that service, and losing the service dismisses the dialog.
        remoteAuthListener = new RemoteAuth.Listener() {
            MaterialDialog          dialog;
            private final OkHttpClient client;
            String jwtUrl;

            IconicsDrawable icon = new IconicsDrawable(MainActivity.this)
                    .icon(GoogleMaterial.Icon.gmd_person)
                    .color(ContextCompat.getColor(MainActivity.this, R.color.primary))
                    .sizeDp(24);

            {
                // The dialog is built once when the listener is created and reused by every show
                // and hide call.
                this.dialog = new MaterialDialog.Builder(MainActivity.this)
                        .title(MainActivity.this.getString(R.string.auth_on_another_device))
                        .icon(icon)
                        .content(MainActivity.this.getString(R.string.auth_on_another_device_body))
                        .positiveColorRes(R.color.primary)
                        .negativeColorRes(R.color.md_grey_400)
                        .positiveText(MainActivity.this.getString(R.string.auth_on_another_device_accept))
                        .onPositive((dialog1, which) -> onAcceptClick(dialog1, which))
                        .negativeText(MainActivity.this.getString(R.string.cancel_button))
                        .build();
                // HTTP client used only by passToken; every request it sends passes through
                // RequestInterceptor.
                client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
            }

            private void onAcceptClick(MaterialDialog dialog1, DialogAction which) {
                passToken();
            }

            @Override
            public void onServiceFound(String ip, int port) {
                System.out.println("my_debug: onServiceFound ip " + ip + ", port" + port);

                // Without a signed-in user and a stored JWT there is nothing to hand over, so
                // discovery events are ignored and no dialog appears.
                if (UserSession.getUser() != null && UserSession.getJwt(MainActivity.this) != null) {
                    // The URL is host, port and the jwt path ending in a slash; passToken appends
                    // the token itself as the last path segment.
                    jwtUrl = String.format("http://%s:%d/jwt/", ip, port);
                    // Dialog work is posted to the UI thread because views may only be touched
                    // there.
                    runOnUiThread(this::showRemoteAuthDialog);
                }
            }

            @Override
            public void onServiceLost() {
                System.out.println("my_debug: onServiceLost");
                // Hiding also runs on the UI thread, matching how the dialog was shown.
                runOnUiThread(this::hideRemoteAuthDialog);
            }

            void hideRemoteAuthDialog() {
                System.out.println("my_debug: hideRemoteAuthDialog");

                if (this.dialog != null) this.dialog.dismiss();
            }

            void passToken() {
                System.out.println("my_debug: passToken");

                // The JWT is read again at click time, so a sign-out between discovery and the
                // click sends nothing.
                String jwt = UserSession.getJwt(MainActivity.this);
                if (jwt != null) {

                    Request req = new Request.Builder()
                            .url(jwtUrl + jwt)
                            .build();

                    // enqueue runs the request asynchronously; both outcomes are only logged and
                    // change no state.
                    client.newCall(req).enqueue(new okhttp3.Callback() {
                        @Override public void onFailure(okhttp3.Call call, IOException ex) {
                            System.out.println("my_debug: passToken onFailure");
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            System.out.println("my_debug: passToken onResponse");
                        }
                    });
                }
            }

            void showRemoteAuthDialog() {
                System.out.println("my_debug: showRemoteAuthDialog");
                // Repeated discovery of a service does not open a second dialog while one is
                // already showing.
                if (this.dialog != null && !this.dialog.isShowing()) {
                    this.dialog.show();
                }
            }
        };
        // Discovery itself starts only in resumeRemoteAuth and stops in onPause.
        remoteAuth = new RemoteAuth(this, remoteAuthListener);

        // With readAgain false, defaults from the settings XML are written only the first time and
        // never overwrite values the user already changed.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        noConnectionScreen.setClickCallback(this::handleNoConnectionClick);

        Logger.log("onCreate");

        // Two delayed retries of the ISP lookup run if the app is still not ready; see
        // scheduleLoginCheck.
        scheduleLoginCheck();

        // The receiver stays registered until onDestroy, so events arrive while the activity is
        // paused or stopped as well.
        registerEventReceiver();

        // When the app is already ready, main data is refreshed; if the language derived from the
        // default locale differs from the app configuration language, cached data is dropped so it
        // can be loaded again in the matching language.
        if (App.isReady()) {
            channelViewModel.refreshMain();

            String dataLanguage = LanguageUtils.languageCode(Locale.getDefault());
            String appLanguage = getResources().getConfiguration().locale.getLanguage();
            Logger.log("dataLanguage %s; appLanguage %s", dataLanguage, appLanguage);
            if (!dataLanguage.equals(appLanguage)) {
                dropData();
            }
        }

        // After every back stack change the app bar is shown only for the home, list and module
        // pages, and the player panel is hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        Fragment f = getCurrentFragment();
                        if (f instanceof VodModuleFragment || f instanceof MainListFragment || f instanceof MainFragment) {
                            appBarLayout.setVisibility(View.VISIBLE);
                        }  else {
                            appBarLayout.setVisibility(View.GONE);
                        }
                        dragLayout.hide();
                    }
                }
        );

        // CastContext starts asynchronously on the single-thread executor; success is only logged.
        CastContext
                .getSharedInstance(this, executor)
                .addOnSuccessListener(MainActivity::onCastContextReady);

        // The same activation event goes to both analytics SDKs.
        analytics.logEvent("fb_mobile_activate_app", null);
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        // Wires the Cast button into the inflated menu item so it appears when cast devices are
        // found.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override protected void onDestroy() {
        // Teardown undoes onCreate: receiver, pending delayed runnables, connection checks, the
        // ISP lookup if it never completed, any running animation and the Cast executor.
        unregisterEventReceiver();
        mainHandler.removeCallbacksAndMessages(null);
        ConnectionQualityManager.cancelCheck();
        // IspManager is stopped only while the app is not ready, which is when
        // scheduleLoginCheck's retries may have started it.
        if (!App.isReady()) {
            IspManager.stop();
        }
        if (statusBarAnimator != null) {
            statusBarAnimator.cancel();
        }
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
        // Activity.onNewIntent does not replace the stored intent, so getIntent() still returns
        // the launch intent; the new one is routed immediately instead.
        super.onNewIntent(intent);
        Logger.log("parseIntentI 3");
        // Remembering the result lets parseIntentData skip playing the last channel when this
        // intent already opened something.
        parsedIntent = handleDeepLink(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Category id saved by onSaveInstanceState; a category no longer known to ChannelManager
        // leaves the current one unchanged.
        ChannelCategory category = ChannelManager
                .getCategoryById(savedInstanceState.getLong("saved_category"));

        if (category != null) {
            setCurrentCategory(category);
        }

        // Panel state from onSaveInstanceState: 0 hidden, 1 collapsed, 2 expanded, -1 when absent;
        // only 1 and 2 restore playback.
        int savedState = savedInstanceState.getInt("saved_panel_state", -1);
        if (savedState > 0) {

            int lastId = preferences.getInt("lastChannelID", 0);
            if (lastId > 0) {
                Channel lastChannel = ChannelManager.getChannelById(lastId);
                if (lastChannel != null) {
                    // The last channel goes through checkAndPlayChannel, so a restricted channel
                    // asks for its PIN or confirmation again after a recreate.
                    checkAndPlayChannel(lastChannel);
                }
            }

            boolean inPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // playChannel expands the panel; when it had been collapsed in portrait, it is
            // collapsed again 300 ms later, after the expand has been issued.
            if (savedState == 1 && inPortrait) {
                new Handler().postDelayed(this::minimizeDragLayout, 300);
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Encodes the panel as 0 hidden, 1 collapsed, 2 expanded; a panel in none of these states
        // writes no value and restores as -1.
        if (dragLayout.isHidden()) {
            outState.putInt("saved_panel_state", 0);
        } else if (dragLayout.isCollapsed()) {
            outState.putInt("saved_panel_state", 1);
        } else if (dragLayout.isExpanded()) {
            outState.putInt("saved_panel_state", 2);
        }

        // currentCategory must be non-null here, since its id is read without a check.
        outState.putLong("saved_category", currentCategory.getId());
    }

    /**
     * Enters picture-in-picture when the user leaves with the Home button, only on API 24+ and
     * only when canEnterPip allows it.
     */
    @Override protected void onUserLeaveHint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (!canEnterPip()) {
            return;
        }
        try {
            // On API 26+ with a known video size the PiP window takes the video's aspect ratio,
            // for example 1920x1080 gives Rational(1920, 1080); otherwise the legacy call without
            // parameters is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && playerFragment != null && playerFragment.getVideoSize() != null) {
                VideoSize videoSize = playerFragment.getVideoSize();
                enterPictureInPictureMode(
                        new PictureInPictureParams.Builder()
                        .setAspectRatio(new Rational(videoSize.width, videoSize.height)).build()
                );
            } else {
                //noinspection deprecation
                enterPictureInPictureMode();
            }
            // After entering PiP the panel is hidden when pipActive is set; otherwise a collapsed
            // panel is expanded so the player fills the window, and the fragment is told the panel
            // state.
            if (pipActive) {
                dragLayout.hide();
            } else {
                if (dragLayout.isCollapsed()) dragLayout.maximize();
                if (playerFragment != null) playerFragment.onPanelMinimized();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long timeMs = System.currentTimeMillis();
        boolean handled = true;
        // Key presses within 220 ms of the last handled one are swallowed
        if (timeMs - lastKeyTime >= 220) {
            lastKeyTime = timeMs;
            // D-pad left and right switch to the previous or next channel only while the panel is
            // expanded, the app is ready and a player exists; any other key goes to the
            // superclass.
            if (dragLayout.isExpanded() && appReady && playerFragment != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    checkAndPlayChannelPrevious(playerFragment.getCurrentChannel());
                    playerFragment.showChannelInfo();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    playNextChannel(playerFragment.getCurrentChannel());
                    playerFragment.showChannelInfo();
                    return true;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override protected void onPause() {
        super.onPause();
        // Banner rotation and network discovery stop while the screen is not in the foreground;
        // onResume and resumeRemoteAuth start them again.
        if (mainListFragment != null) {
            mainListFragment.pauseBanners();
        }

        if (remoteAuth != null) {
            remoteAuth.pause();
            remoteAuth.stopDiscovery();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // When ready, the splash is removed without animation; otherwise it is shown until
        // onAppReady sees the app become ready.
        if (App.isReady()) {
            animateSplash(false);
            hideNoConnectionScreen();
        } else {
            showSplash();
        }
        // Runs on every resume, so readiness, the startup intent and the ISP logo are checked
        // again each time the screen returns.
        onAppReady();

        // Re-reads the hideAdultChannels preference so its current value applies on each return to
        // this screen.
        applyAdultFilter();

        if (mainListFragment != null) {
            mainListFragment.resumeBanners();
        }

        // A pending ad means this resume is the return from showing it, so its listener is told
        // the ad is done.
        if (pendingAd != null) {
            onBackFromAds();
        }
    }

    /**
     * Starts discovery only after the startup intent has been handled; the SDK check keeps it off
     * Android versions older than Lollipop.
     */
    private void resumeRemoteAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (remoteAuth != null) {
                remoteAuth.resume();
                remoteAuth.startDiscovery();
            }
        }
    }

    @Override public void onPictureInPictureModeChanged(boolean isInPipMode) {
        super.onPictureInPictureModeChanged(isInPipMode);

        Logger.log("onPictureInPictureModeChanged %s", isInPipMode);

        // With pipActive set, only the PiP listener is informed, and leaving PiP returns the
        // screen to fullscreen.
        if (pipActive) {
            if (pipListener != null) {
                pipListener.onPipChanged(isInPipMode);
            }

            if (!isInPipMode) {
                enterFullscreen();
            }
            return;
        }

        if (isInPipMode) {
            // Entering PiP lets the player fragment prepare its layout for the small window.
            if (playerFragment != null && dragLayout  != null) {
                playerFragment.prepareForPip();
            }
        } else {
            // A CREATED state means the activity is stopped, as when the PiP window is closed
            // rather than expanded; unless rememberLastChannel is on, the panel is minimized and
            // hidden, and hiding releases the player.
            if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED && !preferences.getBoolean("rememberLastChannel", false)) {
                dragLayout.minimize();
                dragLayout.hide();
            }
        }

        // The player fragment hears of every PiP change that reaches this point, after the panel
        // has been adjusted.
        if (playerFragment != null) {
            if (isInPipMode) {
                playerFragment.onPipEntered();
            } else {
                playerFragment.onPipExited();
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Playback restarts with the activity only when no ad is pending, the panel is visible and
        // the player is not casting, so a cast session is left alone.
        if (pendingAd == null) {
            if (playerFragment != null && !dragLayout.isHidden() && !playerFragment.isCasting()) {
                playerFragment.onActivityStart();
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // A casting player keeps running while the activity is stopped; only local playback is
        // stopped.
        if (playerFragment != null && !playerFragment.isCasting()) {
            playerFragment.onActivityStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The trial screen is hidden only for this request code and a RESULT_OK response.
        if (requestCode == 1578 && responseCode == RESULT_OK) {
            trialScreen.setVisibility(View.GONE);
        }
    }

    @Override public void onBackPressed() {
        Logger.log("currentFragment %s", getCurrentFragment());

        // Back is handled in order: unlock screen if the player is locked, then expanded panel to
        // collapsed, then collapsed panel to hidden, then finish on the channel list, else the
        // default back stack pop.
        if (playerFragment != null && playerFragment.isLocked()) {
            playerFragment.showUnlockScreen();
            Logger.log("onBackPressed showUnlockScreen");
        } else if (dragLayout.isExpanded()) {
            dragLayout.minimize();
            Logger.log("onBackPressed dragLayout.minimize");
        } else if (dragLayout.isShowing()) {
            dragLayout.hide();
            Logger.log("onBackPressed dragLayout.close");
        } else if (getCurrentFragment() instanceof MainListFragment) {
            finish();
            Logger.log("onBackPressed finish");
        } else {
            Logger.log("onBackPressed popBackStack");
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In PiP the window size changes without a real rotation, so orientation handling is
        // skipped.
        if (pipActive) {
            return;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape goes fullscreen only when the panel is expanded; portrait always
                // leaves fullscreen.
                if (dragLayout.isExpanded()) {
                    enterFullscreen();
                }
                if (playerFragment != null) {
                    playerFragment.onLandscape();
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullscreen();
                if (belowPlayerFragment != null) {
                    belowPlayerFragment.onPortrait();
                }
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button opens the drawer; search hides the player panel and pushes the
        // search page onto the back stack.
        if (itemId == android.R.id.home) {
            openDrawer();
            return true;
        }
        if (itemId == R.id.action_search) {
            dragLayout.hide();
            replaceContent(new SearchTabsFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void displayAd(Ad ad, AdsDisplayListener listener) {
        Logger.log("adss Will displayAd: %s", ad);
        // Every ad kind except INTERSTITIAL is reported done at once and clears any pending ad
        // state; the INTERSTITIAL case returns without calling the listener.
        switch (ad) {
            case INTERSTITIAL:
                break;
            default:
                adsListener = null;
                pendingAd = null;
                listener.displayDone(ad);
                break;
        }
    }

    private void onBackFromAds() {
        Logger.log("backFromAdss");

        // Both the listener and the ad must be present for the callback; the two fields are
        // cleared either way.
        if (adsListener != null && pendingAd != null) {
            adsListener.displayDone(pendingAd);
        }

        adsListener = null;
        pendingAd = null;
    }

    private void scheduleLoginCheck() {
        // The language-adjusted context is captured once and reused by both delayed runs.
        final Context appContext = LocaleHelper.applyLanguage(this);
        // Restarts the ISP lookup only if the app is still not ready when the delay ends; once
        // ready, the run does nothing.
        Runnable run = () -> {
            if (!App.isReady()) {
                IspManager.stop();
                IspManager.start(appContext);
            }
        };

        // Two attempts, 30 and 60 seconds after onCreate; onDestroy removes both if the activity
        // ends first.
        mainHandler.postDelayed(run, 30_000);
        mainHandler.postDelayed(run, 60_000);
    }

    private void registerEventReceiver() {
        // Dispatches app-wide events by action string; every action handled here is also added to
        // the filter below, or it would never arrive.
        eventReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "li.prostotv.Broadcast.NoConnection":
                        Logger.log("NO_CONNECTION");
                        showNoConnectionScreen();
                        break;
                    case "li.prostotv.Broadcast.AppStateChanged":
                        Logger.log("E_APP_STATE_CHANGED");
                        onAppReady();
                        break;
                    case "li.prostotv.Broadcast.GlobalError":
                        Logger.log("GLOBAL_ERROR");
                        stopPlayerAndList();
                        // Playback stops first, then the error text is shown on the splash, which
                        // blocks touches to the screen beneath.
                        showGlobalError(intent.getStringExtra("li.prostotv.Broadcast.Extra.ErrorText"));
                        String message = intent.getStringExtra("li.prostotv.Broadcast.Extra.ErrorMessage");
                        String route = intent.getStringExtra("li.prostotv.Broadcast.Extra.ErrorRoute");

                        // Missing extras fall back to "Unknown" and "/unknown" so the support
                        // dialog always receives non-null message data.
                        if (message == null) message = "Unknown";
                        if (route == null) route = "/unknown";

                        ContactSupportDialog dialog = new ContactSupportDialog();
                        dialog.setMessageData(message, 0, route, "Launching App");
                        // Showing a DialogFragment after state is saved would throw, so the dialog
                        // is skipped in that case.
                        if (!getSupportFragmentManager().isStateSaved()) {
                            dialog.show(getSupportFragmentManager(), null);
                        }
                        break;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        Logger.log("E_CONNECTIVITY_CHANGE");
                        // Connectivity state is refreshed before the asynchronous internet check
                        // decides whether to show the no-connection screen.
                        Connectivity.refresh(MainActivity.this);
                        checkConnectivity();
                        break;
                    // The system sends this tick every minute to registered receivers, so banners,
                    // short program data and top channels refresh once a minute while the receiver
                    // is registered.
                    case Intent.ACTION_TIME_TICK:
                        Logger.log("E_ACTION_TIME_TICK");
                        TopBannersManager.updateTopBanners(MainActivity.this);
                        LiteProgramCache.updateLitePrograms(MainActivity.this);
                        ChannelManager.updateTopChannels(MainActivity.this);
                        break;
                    case "li.prostotv.Broadcast.TopBannersUpdated":
                        channelViewModel.updateBanners();
                        break;
                    case "li.prostotv.Broadcast.ChannelsUpdated":
                        Logger.log("E_CHANNELS_UPDATED");
                        // A channel update re-checks the trial, refreshes main data, rebuilds each
                        // home page's adapter and reloads the drawer's recommendations.
                        checkCasTrial();
                        channelViewModel.refreshMain();
                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (f instanceof MainFragment) {
                                ((MainFragment)f).setupAdapter();
                            }
                        }
                        DrawerFragment df = drawerFragment;
                        if (df != null) df.loadRecommendations();
                        break;
                    case "li.prostotv.Broadcast.IspHasChanged":
                        Logger.log("E_ISP_HAS_CHANGED");
                        onIspChanged();
                        break;
                    case "li.prostotv.Broadcast.UnreadedMessageCountChanged":
                        // Re-arms the notification gate; the dialog is shown only when the app is
                        // ready.
                        unreadNotified = true;
                        if (App.isReady()) {
                            showNotification();
                        }
                        break;
                    case "li.prostotv.Broadcast.ChannelAddedToFavorites":
                    case "li.prostotv.Broadcast.ChannelRemovedFromFavorites":
                        channelViewModel.updateFavChannels();
                        Logger.log("E_CHANNEL_ADDED_TO_FAVORITES | E_CHANNEL_REMOVED_FROM_FAVORITES");
                        break;
                    case "li.prostotv.Broadcast.PlansUpdated":
                        Logger.log("E_PLANS_UPDATED");
                        break;
                    case "li.prostotv.Broadcast.UserChanged":
                        Logger.log("E_USER_CHANGED");
                        if (UserSession.getUser() != null) {
                            analytics.setUserId(String.valueOf(UserSession.getUser().id));
                        } else {
                            analytics.setUserId(null);
                        }
                        break;
                    case "li.prostotv.Broadcast.FinishActivity":
                        finish();
                        break;
                    case "li.prostotv.mob.Broadcast.LanguageChanged":
                        // Cached data is dropped before recreate so the new instance loads data in
                        // the new language through attachBaseContext.
                        dropData();
                        recreate();
                        break;
                    case "li.prostotv.Broadcast.DeviceLimit":
                        showTokenExpiredDialog();
                        break;
                    case "x-device-rotten-at":
                        // Passes the header value carried in the extra of the same name to
                        // checkRottedData.
                        checkRottedData(intent.getStringExtra("x-device-rotten-at"));
                        break;
                    case "li.prostotv.mob.Broadcast.RefrehsFavoriteVideo":
                        channelViewModel.updateFavMovies();
                        break;
                    case "li.prostotv.Broadcast.VodFavoriteUpdated":
                        channelViewModel.updateFavMovies();
                        break;
                    case "li.prostotv.mob.Broadcast.RefreshRecommendations":
                        refreshRecommendations();
                        break;
                    case "li.prostotv.mob.Broadcast.RefreshHistory":
                        historyViewModel.reloadAll();
                        channelViewModel.updateHistory();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("li.prostotv.Broadcast.AppStateChanged");
        filter.addAction("li.prostotv.Broadcast.ChannelsUpdated");
        filter.addAction("li.prostotv.Broadcast.TopBannersUpdated");
        filter.addAction("li.prostotv.Broadcast.IspHasChanged");
        filter.addAction("li.prostotv.Broadcast.GlobalError");
        filter.addAction("li.prostotv.Broadcast.NoConnection");
        filter.addAction("li.prostotv.Broadcast.UserChanged");
        filter.addAction("li.prostotv.Broadcast.PlansUpdated");
        filter.addAction("li.prostotv.Broadcast.ChannelAddedToFavorites");
        filter.addAction("li.prostotv.Broadcast.ChannelRemovedFromFavorites");
        filter.addAction("li.prostotv.Broadcast.UnreadedMessageCountChanged");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("li.prostotv.mob.Broadcast.LanguageChanged");
        filter.addAction("li.prostotv.Broadcast.DeviceLimit");
        filter.addAction("x-device-rotten-at");
        filter.addAction("li.prostotv.mob.Broadcast.RefrehsFavoriteVideo");
        filter.addAction("li.prostotv.mob.Broadcast.RefreshRecommendations");
        filter.addAction("li.prostotv.mob.Broadcast.RefreshHistory");
        filter.addAction("li.prostotv.Broadcast.VodFavoriteUpdated");
        filter.addAction("li.prostotv.Broadcast.FinishActivity");
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts and system broadcasts
        // such as the time tick.
        ContextCompat.registerReceiver(this, eventReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterEventReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored so teardown continues.
            unregisterReceiver(eventReceiver);
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Called from onResume and on the app-state broadcast; it moves the screen between the
     * not-ready state (splash, hidden panel, stopped playback) and the ready state, and always
     * refreshes the ISP logo.
     */
    private void onAppReady() {
        Logger.log("ifReady called");
        if (App.isReady()) {
            appReady = true;
            // With the splash still visible, startup waits 1200 ms before handleStartupIntent
            // removes it; with the splash gone, the intent is parsed at once.
            if (splash.getVisibility() != View.GONE) {
                new Handler().postDelayed(this::handleStartupIntent, 1200);
            } else {
                Logger.log("parseIntentI 2");
                parseIntentData();
                resumeRemoteAuth();
            }
            hideNoConnectionScreen();
        } else {
            Logger.log("showSplash 3");
            showSplash();
            dragLayout.hide();
            stopPlayerAndList();
        }
        onIspChanged();
    }

    private void handleStartupIntent() {
        // Onboarding opens another activity, so the splash is simply removed a second later;
        // without onboarding it fades out.
        if (showOnboardingIfNeeded()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::hideSplash, 1000);
        } else {
            animateSplash(true);
        }
        Logger.log("parseIntentI 1");
        // Intent parsing, discovery and the pending channel all wait until the splash is handled.
        parseIntentData();
        resumeRemoteAuth();
        saveLastChannelIfNeeded();
    }

    private void saveLastChannelIfNeeded() {
        // Plays the pending channel through playChannelNow, without the PIN check, then clears it
        // so later calls do nothing.
        if (pendingChannel != null) {
            playChannelNow(pendingChannel);
            pendingChannel = null;
        }
    }

    private void applyAdultFilter() {
        // The filter state is applied to ChannelManager each time, so it follows the current value
        // of the preference.
        if (preferences.getBoolean("hideAdultChannels", false)) {
            ChannelManager.enableFilter(this);
        } else {
            ChannelManager.disableFilter(this);
        }
    }

    private void setupDrawer() {
        drawerFragment = new DrawerFragment();
        // Each drawer action closes the drawer and usually hides the player panel before opening
        // its destination, so the new page is not covered by the player.
        drawerFragment.setListener(new DrawerFragment.DrawerCallbacks() {
            @Override public void onCategoryClick() {
                closeDrawer();
                showHomeFragment();
            }

            @Override public void onDrawerClose() {
                // With no signed-in user this goes to openProfileOrLogin, otherwise straight to
                // the profile screen.
                if (UserSession.getUser() == null) {
                    openProfileOrLogin();
                } else {
                    openProfile();
                }
            }

            @Override public void onFavoritesClick() {
                closeDrawer();
                openFavoriteVideos();
            }

            @Override
            public void onRecommendationsClick() {
                closeDrawer();
                dragLayout.hide();

                Fragment recommendations = new RecommendationsFragment();

                // Recommendations and history are pushed onto the back stack, so Back returns to
                // the previous page.
                replaceContent(recommendations);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    animateStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }

            @Override
            public void onHistoryClick() {
                closeDrawer();
                dragLayout.hide();

                Fragment history = new HistoryFragment();
                replaceContent(history);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    animateStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }

            @Override public void onModuleClick(ua.lormelor.common.models.vod.Module module) {
                closeDrawer();
                // Module pages replace the container outside the back stack and also count toward
                // the rating prompt.
                openModuleFragment(module.getId());
                dragLayout.hide();
            }

            @Override public void onRadioClick(ChannelCategory category) {
                // The list fragment is rebuilt if a home or module page had dropped it, before the
                // radio category is selected.
                if (mainListFragment == null) {
                    createMainListFragment();
                }
                setCurrentCategory(category);
                closeDrawer();
            }

            @Override public void onSubscriptionClick() {
                closeDrawer();
                dragLayout.hide();
                new RegularPaymentFragment().show(getSupportFragmentManager(), null);
            }

            @Override public void onBalanceClick() {
                closeDrawer();
                dragLayout.hide();
                startActivity(new Intent(MainActivity.this, BalanceActivity.class));
            }

            @Override public void onSettingsClick() {
                closeDrawer();
                dragLayout.hide();
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        // The drawer lives in its own placeholder, separate from the main content container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_fragment_placeholder, drawerFragment)
                .commit();
    }

    private void createMainListFragment() {
        mainListFragment = new MainListFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The list replaces the content container without a back stack entry, so Back on it
        // finishes the activity.
        ft.replace(R.id.fragment_placeholder, mainListFragment, "MainListFragment");
        ft.commit();
    }

    private void setupPlayerFragments() {
        // Existing fragment instances are reused; only missing ones are created before being
        // attached.
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
        }

        if (belowPlayerFragment == null) {
            belowPlayerFragment = new BelowPlayerFragment();
        }

        // Player and below-player fragments each go into their own host view in separate
        // transactions.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_host_fragment, playerFragment)
                .commit();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.below_host_fragment, belowPlayerFragment)
                .commit();

        smallDescriptionArea.setOnClickListener(this::smallDescriptionClicked);
        closeDrag.setOnClickListener(this::closeDragClicked);
        playPause.setOnClickListener(this::playPauseClicked);

        // DragLayout reports its state changes here: hiding stops and releases the player and
        // leaves fullscreen; expanding goes fullscreen in landscape; collapsing hides the controls
        // and leaves fullscreen.
        dragLayout.setInteraction(new DragLayout.InteractionListener() {

            @Override
            public void onHide() {
                if (playerFragment != null) {
                    playerFragment.setPlayWhenReady(false);
                    playerFragment.hideControls();
                    playerFragment.releasePlayer();
                }
                exitFullscreen();
            }

            @Override
            public void onExpanded() {
                boolean inLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (inLandscape) enterFullscreen();
                if (playerFragment != null) playerFragment.onPanelMaximized();
            }

            @Override
            public void onCollapsed() {
                if (playerFragment != null) {
                    playerFragment.onPanelMinimized();
                    playerFragment.hideControls();
                }
                exitFullscreen();
            }
        });
    }

    @Override protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the chosen language before resources load, so every
        // string in this activity uses that language.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    private void setupEdgeToEdge() {
        // The window draws behind the system bars, so applyWindowInsets must pad the views itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, this::applyWindowInsets);
    }

    /**
     * Spreads system bar insets: the app bar gets top padding, the player panel gets top and
     * bottom margins, and the drawer gets them too; the insets are returned unconsumed so child
     * views also receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        Logger.log("insets top %s bottom %s", systemBars.top, systemBars.bottom);

        appBarLayout.setPadding(0, systemBars.top, 0, 0);

        // In fullscreen the panel uses no top margin, so the video reaches the screen edge.
        int mTopPadding = dragLayout.getInFullscreen() ? 0 : systemBars.top;
        dragLayout.setMargin(mTopPadding, systemBars.bottom);

        if (drawerFragment != null) {
            drawerFragment.applyInsets(systemBars);
        }

        // Below API 30, visible bars in landscape with an expanded panel or active PiP schedule a
        // return to fullscreen; for example a top inset of 63 px on an expanded landscape player
        // triggers enterFullscreenDelayed(3000).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            boolean shouldHide = (systemBars.top > 0 || systemBars.bottom > 0 || systemBars.right > 0)
                    && (dragLayout.isExpanded() || pipActive);
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            if (shouldHide && isLandscape) {
                enterFullscreenDelayed(3000L);
            }
        }

        return insets;
    }

    /**
     * Adapts a Runnable to the Unit-returning callback that PinDialog and ConfirmDialog take.
     */
    private static Unit runAction(Runnable action) {
        action.run();
        return null;
    }

    /**
     * Restriction checks run in order, and the first match decides: switching from a restricted
     * channel already playing needs no check; a restricted channel with a four-character PIN asks
     * for it; an adult channel with isEighteenConfirmed() true asks for confirmation; anything
     * else plays at once.
     */
    public void checkAndPlayChannel(Channel channel) {
        Logger.log("checkAndPlayChannel %s", channel.getName());
        // getPinCode() must not return null, since its length is read below.
        String pinCode = getPinCode();
        Channel inPlayer = playerFragment.getCurrentChannel();

        if (!dragLayout.isHidden() && inPlayer != null &&
                (inPlayer.isAdult() || inPlayer.getParetnControl())) {
            // For example, moving from one adult channel to another while the panel is visible
            // plays at once without a second PIN prompt.
            playChannelNow(channel);
        } else if ((channel.isAdult() || channel.getParetnControl()) && pinCode.length() == 4) {
            new PinDialog(this, pinCode, () -> playChannelAfterPin(channel)).show();
        } else if (channel.isAdult() && isEighteenConfirmed()) {
            new ConfirmDialog(this, () -> playChannelAndReset(channel)).show();
        } else {
            playChannelNow(channel);
        }
    }

    private Unit playChannelAfterPin(Channel channel) {
        playChannelNow(channel);
        return null;
    }

    /**
     * After the confirmation is accepted, confirmEighteen is called once the channel has started.
     */
    private Unit playChannelAndReset(Channel channel) {
        playChannelNow(channel);
        confirmEighteen();
        return null;
    }

    private void stopPlayerAndList() {
        // Pauses playback and clears the list's highlighted channel; the player keeps its state
        // otherwise.
        if (playerFragment != null) playerFragment.setPlayWhenReady(false);
        if (mainListFragment != null) mainListFragment.clearPreselectedChannel();
    }

    private void onChannelSelected(Channel channel) {
        checkAndPlayChannel(channel);
    }

    private void onIspChanged() {
        hideNoConnectionScreen();
        // The logo is loaded only when the ISP UI data exists; otherwise the previous logo stays.
        if (IspManager.getUi() != null) Glide.with(this).load(IspManager.getUi().getLogo()).into(topLogo);
    }

    private void checkConnectivity() {
        // The callback decides the no-connection screen from the result of an actual connection
        // check rather than from the broadcast alone.
        ConnectionQualityManager.checkHasConnection(new ConnectionQualityManager.ConnectionCallback() {
            @Override public void onConnectionChecked(boolean hasInternetConnection) {
                if (hasInternetConnection) {
                    hideNoConnectionScreen();
                } else {
                    showNoConnectionScreen();
                }
            }
        });
    }

    private void checkCasTrial() {
        // Skipped entirely when the build flag disables the check or no channels are loaded yet.
        if (BuildFlags.casCheckDisabled) return;

        ArrayList<Channel> channels = ChannelManager.getAllChannels();
        if (channels == null) return;

        Channel first = null;
        // The first channel whose name contains "HD" is used as the probe; with no such channel
        // nothing is requested.
        for (Channel ch: channels) {
            if (ch.getName().contains("HD")) {
                first = ch;
                break;
            }
        }

        if (first == null) return;

        // The probe channel's stream URL is sent to the check; a response carrying an error with a
        // title shows the trial-used screen and refreshes the list, and failures change nothing.
        ApiClient.checkCas(first.getSource().getStream().getUrl(), new Callback<CasResponse>() {
            @Override
            public void onResponse(Call<CasResponse> call, Response<CasResponse> response) {
                CasResponse casResponse = response.body();
                if (casResponse != null) {
                    CasError error = casResponse.getError();
                    if (error != null && error.title != null) {
                        trialScreen.showSevenDayUsed();
                        if (mainListFragment != null) {
                            mainListFragment.refreshChannelsOnTick();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CasResponse> call, Throwable t) {
            }
        });

    }

    private void minimizeDragLayout() {
        // Null-checked because it can run from a delayed post after the view is gone.
        if (dragLayout != null) {
            dragLayout.minimize();
        }
    }

    private void showSplash() {
        Logger.log("showSplash");
        // Alpha is reset because a fade from animateSplash leaves the view fully transparent.
        splash.setAlpha(1f);
        splash.setVisibility(View.VISIBLE);
    }

    private void hideSplash() {
        animateSplash(false);
    }

    private void animateSplash(boolean animate) {
        // Without animation the splash disappears at once; with it, the view fades to 0 and is set
        // GONE when the fade ends.
        if (!animate) {
            splash.setVisibility(View.GONE);
            return;
        }
        splash.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator a) {
                        super.onAnimationEnd(a);
                        splash.setVisibility(View.GONE);
                    }
                });
    }

    private void showGlobalError(String text) {
        // The splash doubles as the error screen: the message is set before it becomes visible.
        splash.setMessage(text);
        showSplash();
    }

    public void setPlayPauseIcon(boolean playing) {
        if (playing) {
            playPause.setImageResource(R.drawable.ic_pause);
        } else {
            playPause.setImageResource(R.drawable.ic_play);
        }
    }

    private boolean canEnterPip() {
        // PiP needs the usePiP setting; then it is always allowed while pipActive, or otherwise
        // only when the panel is visible and the player is playing locally rather than casting.
        if (!preferences.getBoolean("usePiP", false)) {
            return false;
        } else if (pipActive) {
            return true;
        } else if (playerFragment != null && dragLayout != null && !dragLayout.isHidden() &&
                playerFragment.isPlaying() && !playerFragment.isCasting()) {
            return true;
        }
        return false;
    }

    private static boolean onSplashTouch(View v, MotionEvent e) {
        return true;
    }

    private void playPauseClicked(View v) {
        if (playerFragment != null) playerFragment.togglePlayPause();
    }

    private void closeDragClicked(View v) {
        dragLayout.hide();
    }

    private void smallDescriptionClicked(View v) {
        dragLayout.maximize();
    }

    private void showTokenExpiredDialog() {
        Logger.log("showTokenExpired");

        // Only one token-expired dialog exists at a time; OK leads to openProfileOrLogin.
        if (tokenExpiredDialog != null && tokenExpiredDialog.isShowing()) return;

        tokenExpiredDialog = new MaterialDialog.Builder(this)
                .title(R.string.token_expired_title)
                .content(R.string.token_expired_message)
                .positiveText(R.string.button_ok)
                .onPositive((dialog, which) -> onTokenExpiredOk(dialog, which))
                .negativeText(R.string.button_cancel)
                .show();
    }

    private void onTokenExpiredOk(MaterialDialog dialog, DialogAction which) {
        openProfileOrLogin();
    }

    public void refreshFragments() {
        // Refreshes the channel list and the content under the player, each only if it exists.
        if (mainListFragment != null) mainListFragment.refreshChannelsOnTick();
        if (belowPlayerFragment != null) belowPlayerFragment.refreshContent();
    }

    private void onRateDialogPositive(int actions, MaterialDialog dialog, DialogAction which) {
        Logger.log("rateDialog onPositive");
        // Opens the store app for this package and falls back to the store's web page when no app
        // handles the first intent.
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        // Called with TIME_TO_RATE, so the counter becomes 21; countActionForRating returns early
        // above 20, so the dialog never shows again.
        actionsToRate = actions + 1;
        preferences.edit().putInt(PREF_ACTIONS_TO_RATE, actionsToRate).apply();
    }

    private void onFeedbackRequested(MaterialDialog dialog, DialogAction which) {
        Logger.log("rateDialog onNegative");
        // Uses the first email contact from the ISP support data; without one, the address from
        // resources is used.
        Support support = IspManager.getSupport();
        String email = "";
        if (support != null && support.getContacts() != null) {
            for (SupportContact contact : support.getContacts()) {
                if (contact.getType().equals("email") && email.isEmpty()) {
                    email = contact.getValue();
                }
            }
        }

        if (email.isEmpty()) {
            email = getString(R.string.support_email_address);
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The subject formats two fixed values into the feedback_subject string resource.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                String.format(getString(R.string.feedback_subject), "4.16.13", String.valueOf(7848)));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_text));
        intent.setData(Uri.parse("mailto:"));
        // With no app to handle the mail intent, a toast is shown instead of failing.
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, "You haven't email application!", Toast.LENGTH_SHORT);
            toast.show();
        }

        // Setting -100 delays the next prompt: the counter must climb from -100 to 20, which takes
        // 120 more counted actions.
        actionsToRate = -100;
        preferences.edit().putInt(PREF_ACTIONS_TO_RATE, actionsToRate).apply();
    }

    private void onRateDialogNeutral(MaterialDialog dialog, DialogAction which) {
        Logger.log("rateDialog onNeutral");
        // Resetting to 0 means the dialog appears again after 20 more counted actions.
        actionsToRate = 0;
        preferences.edit().putInt(PREF_ACTIONS_TO_RATE, actionsToRate).apply();
    }

    public ChannelCategory getCurrentCategory() {
        return currentCategory;
    }

    public void refreshRecommendations() {
        if (drawerFragment != null) {
            drawerFragment.loadRecommendations();
        }
    }

    public void refreshBelowPlayer() {
        if (belowPlayerFragment != null) {
            belowPlayerFragment.reload();
        }
    }

    public void setBelowPanelState(int state) {
        if (belowPlayerFragment != null) {
            belowPlayerFragment.setPanelState(state);
        }
    }

    public void hideNoConnectionScreen() {
        Logger.log("hideNoConnectionScreen");
        if (noConnectionScreen != null) {
            noConnectionScreen.hide();
        }
    }

    private void handleNoConnectionClick() {
        // With the panel hidden the ISP lookup and connectivity are restarted; with a player
        // visible, only the stream is retried.
        if (dragLayout.isHidden()) {
            IspManager.stop();
            Connectivity.refresh(this);
        } else {
            playerFragment.retry();
        }
    }

    public void showNoConnectionScreen() {
        Logger.log("showNoConnectionScreen");
        if (noConnectionScreen != null) {
            // Not shown while the player is playing, so playback in progress is not covered by the
            // screen.
            if (playerFragment == null || !playerFragment.isPlaying()) {
                noConnectionScreen.show();
            }
        }
    }

    public void playChannelNow(Channel channel) {
        // The first argument is a source tag that playChannel only writes to the log.
        playChannel("4", channel, true);
    }

    private void playChannelFromDeeplink(Channel channel) {
        playChannel("2", channel, true);
    }

    public void playChannel(String from, Channel channel, boolean lastWatch) {
        Logger.log("playChannel %s from %s", channel.getName(), from);
        // Does nothing unless both player fragments exist; otherwise it expands the panel, starts
        // the channel, updates the panel below and the list highlight, saves the channel id and
        // sets the name on the collapsed bar.
        if (playerFragment != null && belowPlayerFragment != null) {

            dragLayout.maximize();

            playerFragment.playChannel(channel);
            playerFragment.setChannelInfo(channel);
            belowPlayerFragment.setChannel(channel);
            if (mainListFragment != null) mainListFragment.setPreselectedChannel(channel);

            saveLastChannel(channel);
            channelName.setText(channel.getName());
        }
    }

    public void playChannelAtProgram(Channel channel, long programId) {
        Logger.log("playChannel c %s, p %s", channel.getName(), programId);
        // Same steps as playChannel, but the player starts at the given program.
        if (playerFragment != null && belowPlayerFragment != null) {

            dragLayout.maximize();

            playerFragment.playChannelAtProgram(channel, programId);
            playerFragment.setChannelInfo(channel);
            belowPlayerFragment.setChannel(channel);
            if (mainListFragment != null) mainListFragment.setPreselectedChannel(channel);

            saveLastChannel(channel);
            channelName.setText(channel.getName());
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(navigationView);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);
    }

    public void checkAndPlayChannelPrevious(Channel channel) {
        Channel prev;
        // Previous and next stay inside currentCategory when one is set, and use the whole channel
        // list otherwise.
        if (currentCategory != null) {
            prev = ChannelManager.getPreviousChannelInCategory(this, channel, currentCategory);
        } else {
            prev = ChannelManager.getPreviousChannel(channel);
        }

        // Moving from an adult channel to another adult one plays directly; any other move goes
        // through checkAndPlayChannel, so a move from a normal to an adult channel may ask for a
        // PIN.
        if (channel != null && prev != null && channel.isAdult() && prev.isAdult()) {
            playChannelNow(prev);
        } else if (prev != null) {
            checkAndPlayChannel(prev);
        }
    }

    public void playNextChannel(Channel channel) {
        Channel next;
        if (currentCategory != null) {
            next = ChannelManager.getNextChannelInCategory(this, channel, currentCategory);
        } else {
            next = ChannelManager.getNextChannel(channel);
        }

        // Same rule as checkAndPlayChannelPrevious: an adult-to-adult move plays at once, other
        // moves are checked; a null next channel does nothing.
        if (channel != null && next != null && channel.isAdult() && next.isAdult()) {
            playChannelNow(next);
        } else if (next != null) {
            checkAndPlayChannel(next);
        }
    }

    public ArrayList<Channel> getChannelsInCategory() {
        return ChannelManager.getChannelsOfCategory(getCurrentCategory(), this);
    }

    public Channel getCurrentChannel() {
        // Requires playerFragment to be created; it is read without a null check.
        return playerFragment.getCurrentChannel();
    }

    public Program getCurrentProgram() {
        return playerFragment.getCurrentProgram();
    }

    public Fragment getCurrentFragment() {
        // Returns the fragment that findFragmentById reports for the content container; after
        // replaceContent adds pages on top, that is the topmost added one.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    public ChannelCategory getActiveCategory() {
        // While the top-channels category is playing it takes priority over the selected category.
        if (topCategoryPlaying) {
            return ChannelManager.getTopChannelsCategory(this);
        } else {
            return currentCategory;
        }
    }

    public void selectCategory(ChannelCategory category) {
        // Null is ignored; otherwise both this activity and the drawer move to the category.
        if (category != null) {
            setCurrentCategory(category);
            drawerFragment.setNewCategory(category);
        }
    }

    public void closeDragLayout() {
        if (dragLayout != null) {
            dragLayout.hide();
        }
    }

    public void setCurrentCategory(ChannelCategory currentCategory) {
        // Only a real change broadcasts the category event and saves it, so selecting the same
        // category again sends nothing.
        if (this.currentCategory == null || !this.currentCategory.equals(currentCategory)) {
            this.currentCategory = currentCategory;
            sendBroadcast(new Intent("li.mytv.MainActivity.Broadcast.CurrentCategoryChanged"));
            Logger.log("Sending EVENT_CURRENT_CATEGORY_CHANGED");
            saveLastCategory(this.currentCategory);
        }
    }

    public void setCurrentProgram(Program program) {
        if (belowPlayerFragment != null) {
            belowPlayerFragment.setProgram(program);
        }
        if (program != null) {
            programName.setText(program.getTitle());
        } else {
            programName.setText("");
        }
    }

    private boolean showOnboardingIfNeeded() {
        if (UserSession.getUser() == null) {
            // Onboarding runs once for a signed-out user and the flag is then turned off; a
            // signed-in user has the flag turned off without ever seeing it.
            if (preferences.getBoolean("show_onboarding", true)) {
                startActivity(new Intent(this, OnboardingActivity.class));
                preferences.edit().putBoolean("show_onboarding", false).apply();
                return true;
            }
        } else {
            preferences.edit().putBoolean("show_onboarding", false).apply();
        }
        return false;
    }

    public void addChannelToRecommendations(Channel channel) {
        Logger.log("putChannelCatToRecomm %s", currentCategory != null ? currentCategory.getName() : "");
        // With no category or one of the three listed category ids selected, each of the channel's
        // own categories is credited; otherwise only the selected category receives the credit of
        // 1.
        if (currentCategory == null || currentCategory.getId() == 90001L
                || currentCategory.getId() == 90002L || currentCategory.getId() == 90004L) {
            if (channel != null) {
                for (ChannelCategory category : channel.getCategories()) {
                    Logger.log("putCat %s", category.getName());
                    RecommendationProvider.putChannelCat(category, 1L);
                }
            }

        } else {
            Logger.log("putCat %s", currentCategory.getName());
            RecommendationProvider.putChannelCat(currentCategory, 1L);
        }
    }

    public void setTopCategoryPlaying(boolean isPlaying) {
        Logger.log("setIsTopCategoryPlaying %s", isPlaying);

        // Listeners are notified only on an actual change, so repeated calls with the same value
        // reload nothing.
        boolean changed = isPlaying != topCategoryPlaying;
        topCategoryPlaying = isPlaying;

        if (changed) {
            if (belowPlayerFragment != null) {
                belowPlayerFragment.reloadChannels();
            }
            if (playerFragment != null) {
                playerFragment.onTopCategoryChanged();
            }
        }
    }

    public boolean isAppReady() {
        return appReady;
    }

    private void countActionForRating() {
        // Only signed-in users are counted, and counting stops once the counter exceeds
        // TIME_TO_RATE.
        if (UserSession.getUser() == null) return;
        if (actionsToRate > TIME_TO_RATE) return;

        // First use loads the stored counter; each call then increments and saves it, so with a
        // stored value of 19 the next call reaches 20 and shows the dialog.
        if (actionsToRate == -1) {
            actionsToRate = preferences.getInt(PREF_ACTIONS_TO_RATE, 0);
        }
        actionsToRate++;
        preferences.edit().putInt(PREF_ACTIONS_TO_RATE, actionsToRate).apply();

        if (actionsToRate == TIME_TO_RATE) {
            // The dialog cannot be cancelled, so one of its three buttons always sets the next
            // counter value.
            new MaterialDialog.Builder(this)
                    .title(R.string.rate_title)
                    .content(R.string.rate_message)
                    .positiveText(R.string.button_yes)
                    .negativeText(R.string.button_no)
                    .neutralText(R.string.button_rate_later)
                    .onPositive((dialog, which) -> onRateDialogPositive(TIME_TO_RATE, dialog, which))
                    .onNegative((dialog, which) -> onFeedbackRequested(dialog, which))
                    .onNeutral((dialog, which) -> onRateDialogNeutral(dialog, which))
                    .cancelable(false)
                    .show();
        }
    }

    private Unit runAfterCheck(Runnable run) {
        // Marks the age confirmation before running the action.
        confirmEighteen();
        run.run();
        return null;
    }

    private static boolean safeMatches(String str, String regex) {
        // Returns false instead of throwing when the regex is invalid or the string is null, since
        // both raise runtime exceptions.
        try {
            return str.matches(regex);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void saveLastCategory(ChannelCategory category) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null category is saved as the all-channels category id.
        if (category != null) {
            editor.putLong("lastUsedCategory", category.getId());
        } else {
            editor.putLong("lastUsedCategory", ChannelManager.getAllChannelsCategoryId());
        }
        editor.apply();
    }

    private void saveLastChannel(Channel channel) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null channel saves 0, which playLastChannel and onRestoreInstanceState treat as no
        // channel because they require an id above 0.
        if (channel != null) {
            editor.putInt("lastChannelID", channel.getId());
        } else {
            editor.putInt("lastChannelID", 0);
        }
        editor.apply();
        Logger.log("saveLastChannel: %s", channel);
    }

    public void openProgramFromGuide(Program program) {
        // Nothing happens without a player; the panel below is updated only when it exists too.
        if (playerFragment != null) {
            playerFragment.playProgram(program);

            if (belowPlayerFragment != null) {
                belowPlayerFragment.setProgram(program);
            }
        }
    }

    // Names the player, guide and VOD screens call; each goes to the member that does the work.
    public void setProgram(Program program) {
        openProgramFromGuide(program);
    }

    public void showProgram(Program program) {
        setCurrentProgram(program);
    }

    public void playPreviousChannel(Channel channel) {
        checkAndPlayChannelPrevious(channel);
    }

    public void openChannel(Channel channel) {
        checkAndPlayChannel(channel);
    }

    public void playChannel(Channel channel) {
        checkAndPlayChannel(channel);
    }

    public void updateChannelLists() {
        refreshFragments();
    }

    public void onChannelWatchedForHour(Channel channel) {
        addChannelToRecommendations(channel);
    }

    public void onReturnedToAir() {
        refreshBelowPlayer();
    }

    public void onPlayerPaused() {
        setPlayPauseIcon(false);
    }

    // The links are the watch.example paths handleDeepLink opens: /channels/{id} and
    // /channels/{id}/epg/{programId}.
    public void shareChannel(int channelId) {
        shareLink(String.format(Locale.US, "https://watch.example/channels/%d", channelId));
    }

    public void shareProgram(int channelId, long programId) {
        shareLink(String.format(Locale.US, "https://watch.example/channels/%d/epg/%d", channelId, programId));
    }

    private void shareLink(String link) {
        // Plain-text share through the system chooser, with no chooser title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, null));
    }

    public void showPlayPause() {
        playPause.setVisibility(View.VISIBLE);
    }

    public void hidePlayPause() {
        playPause.setVisibility(View.GONE);
    }

    public void pausePlayer() {
        if (playerFragment != null) {
            playerFragment.pause();
        }
    }

    public void animateStatusBarColor(int color) {
        // Interpolates from the current status bar colour to the target over 200 ms using ARGB
        // blending.
        int statusBarColor = getWindow().getStatusBarColor();
        statusBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), statusBarColor, color);
        statusBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                getWindow().setStatusBarColor(value);
            }
        });
        statusBarAnimator.setDuration(200L);
        statusBarAnimator.start();
    }

    private void playLastChannel() {
        Logger.log("tryToPlayStartupChannel");
        // Only with rememberLastChannel on and no player showing; the channel is looked up by the
        // saved id and started 100 ms later through the usual restriction checks.
        if (preferences.getBoolean("rememberLastChannel", false)) {
            if (dragLayout.isHidden()) {
                int lastId = preferences.getInt("lastChannelID", 0);
                if (lastId > 0){
                    Channel lastChannel = ChannelManager.getChannelById(lastId);
                    if (lastChannel != null) {
                        new Handler().postDelayed(() -> onChannelSelected(lastChannel), 100);
                    }
                }
            }
        }
    }

    private boolean hasUnreadMessages() {
        // False when notification data is missing or the unread count is zero.
        return IspManager.getNotifications() != null &&
                IspManager.getNotifications().getUnread() > 0;
    }

    private void showNotification() {
        Logger.log("showNotification %s, %s", unreadNotified, hasUnreadMessages());
        // The gate is spent before the unread check, so a call with zero unread messages also uses
        // up the current broadcast's chance.
        if (!unreadNotified) return;
        if (getSupportFragmentManager().isStateSaved()) return;
        unreadNotified = false;

        if (!hasUnreadMessages()) return;

        // After the dialog is shown with the unread count, the notifications held by IspManager
        // are cleared.
        NotificationDialog dialog = NotificationDialog.Companion.newInstance(IspManager.getNotifications().getUnread());
        dialog.show(getSupportFragmentManager(), null);
        IspManager.clearNotifications();
    }

    private static void onCastContextReady(CastContext castContext) {
        Logger.log("CastContext onSuccess");
    }

    private void showHomeFragment() {
        // Home replaces the container outside the back stack, and the list fragment reference is
        // dropped since its view is gone.
        MainFragment fragment = new MainFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commit();
        mainListFragment = null;
    }

    public void logPlaybackStarted(Channel channel) {
        // A channel without a name logs nothing; id, name and content type are sent otherwise.
        if (channel == null || channel.getName() == null) return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvchannel");
        analytics.logEvent("playback_started", params);
    }

    public void logFavoriteAdded(Channel channel) {
        if (channel == null || channel.getName() == null) return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvchannel");
        analytics.logEvent("fav_added", params);
    }

    public void logFavoriteRemoved(Channel channel) {
        if (channel == null || channel.getName() == null) return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvchannel");
        analytics.logEvent("fav_removed", params);
    }

    public void logTopBannerSelected(TopBanner banner) {
        if (banner == null || banner.getTitle() == null) return;

        Bundle params = new Bundle();
        // Only banners of type 2 carry an item id in the event; the others send the title alone.
        if (banner.getType() == 2) {
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(banner.getId()));
        }
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, banner.getTitle());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "top_program");
        analytics.logEvent("select_content", params);
    }

    public void logContentSelected(Channel channel) {
        if (channel == null || channel.getName() == null) return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "top_channel");
        analytics.logEvent("select_content", params);
    }

    public void logReminderSet(Channel channel, Program program) {
        // Channel and program must both be non-null; the item name joins channel name and program
        // title with a colon.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(program.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName() + ": " + program.getTitle());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvprogram");
        analytics.logEvent("reminder_set", params);
    }

    public void logReminderRemoved(Channel channel, Program program) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(program.getId()));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getName() + ": " + program.getTitle());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tvprogram");
        analytics.logEvent("reminder_removed", params);
    }

    public void toggleFavorite(Channel channel) {
        // Signed-out users get the login dialog instead of a change.
        if (UserSession.getUser() != null) {
            if (!channel.isFavorite()) {
                Logger.log("addChannelToFavorites");
                ChannelManager.addToFavorites(this, channel);
                logFavoriteAdded(channel);
                refreshRecommendations();
                addChannelToRecommendations(channel);
            } else {
                Logger.log("removeChannelFromFavorites");
                ChannelManager.removeFromFavorites(this, channel);
                logFavoriteRemoved(channel);
                // Removing the last favourite while viewing the favourites category switches to
                // all channels, so an empty category is not left on screen; currentCategory must
                // be non-null here.
                if (currentCategory.equals(ChannelManager.getFavoriteChannelsCategory(this))) {
                    List<Channel> channelsInCategory = ChannelManager.getChannelsOfCategory(currentCategory, this);
                    if (channelsInCategory == null || channelsInCategory.size() < 1) {
                        setCurrentCategory(ChannelManager.getAllChannelsCategory(this));
                    }
                }
            }
        } else {
            showFavoritesLoginDialog();
        }
    }

    private void playChannelAfterPinOrLater(String name) {
        if (name != null) {
            // The argument is a channel URL key; an unknown key or null does nothing, and a found
            // channel starts 100 ms later with source tag "2".
            Channel channel = ChannelManager.getChannelByUrl(name);
            if (channel != null) {
                new Handler().postDelayed(() -> playChannelFromDeeplink(channel), 100);
            }
        }
    }

    public void showFavoritesLoginDialog() {
        IconicsDrawable icon = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_star)
                .color(ContextCompat.getColor(this, R.color.iconInFavorites))
                .sizeDp(24);

        new MaterialDialog.Builder(this)
                .title(getString(R.string.favorite_channels_category_title))
                .icon(icon)
                .content(getString(R.string.auth_to_use_favorites))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.md_grey_400)
                .positiveText(getString(R.string.login_action_button))
                .onPositive((dialog, which) -> onLoginDialogPositive(dialog, which))
                .negativeText(getString(R.string.cancel_button))
                .show();
    }

    private void onLoginDialogPositive(MaterialDialog dialog, DialogAction which) {
        openProfileOrLogin();
    }

    public void openFavoriteVideos() {
        // Favourite videos are shown as a synthetic collection with id 0 and slug "fav".
        openCollection(
                new ua.lormelor.common.models.vod.Collection(
                    0,
                    "fav",
                    getString(R.string.favorite_video),
                    "",
                    null,
                    null,
                    null
                ),
                new ua.lormelor.common.models.vod.Module("Favorite")
        );
    }

    public void openCollectionItem(
            final CollectionCollection collection,
            final ua.lormelor.common.models.vod.Module module) {
        // Only the id, slug and title reach the fragment, through openCollection's arguments; the
        // empty video list and the other fields stay unused there.
        Collection fakeCollection = new Collection(collection.getId(),
                collection.getSlug(),
                collection.getTitle(),
                collection.getType(),
                new Videos(0, new ArrayList<>(), 0),
                new ArrayList<>(), 0L);
        openCollection(fakeCollection, module);
    }

    public void openCategoryCollection(ChannelCategory category) {
        Bundle args = new Bundle();
        // The video list is selected by the channel category id, with the category name as title.
        args.putLong("channel_category_id", category.getId());
        args.putString("collection_title", category.getName());

        CollectionVideosFragment fragment = new CollectionVideosFragment();
        fragment.setArguments(args);
        replaceContent(fragment);
    }

    private void openModuleFragment(int id) {
        // Module pages replace the container outside the back stack, drop the list fragment
        // reference and count one action toward the rating prompt.
        VodModuleFragment fragment = VodModuleFragment.Companion.newInstance(id);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .commit();
        mainListFragment = null;
        countActionForRating();
    }

    public void openCollection(final Collection collection,
                               ua.lormelor.common.models.vod.Module fromModule) {
        // The module id is added only when a module is given.
        Bundle args = new Bundle();
        args.putInt("collection_id", collection.getId());
        args.putString("collection_slug", collection.getSlug());
        args.putString("collection_title", collection.getTitle());
        if (fromModule != null) {
            args.putInt("module_id", fromModule.getId());
        }

        CollectionVideosFragment fragment = new CollectionVideosFragment();
        fragment.setArguments(args);
        replaceContent(fragment);
    }

    public void openCollectionFragment(Collection collection, ua.lormelor.common.models.vod.Module module) {
        Bundle args = new Bundle();
        // CollectionFragment reads the title, id and optional module id from these argument keys.
        args.putString("collecton_titile", collection.getTitle());
        args.putInt("collection_id", collection.getId());
        if (module != null) {
            args.putInt("module_id", module.getId());
        }

        CollectionFragment fragment = new CollectionFragment();
        fragment.setArguments(args);
        replaceContent(fragment);
    }

    private void openVodDeeplink(long videoId) {
        // Deep-linked videos have no title yet, so a placeholder is passed; type selects the
        // catch-up or regular video player mode.
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_title", "No title");
        intent.putExtra("type", "vod");
        intent.putExtra("opened_from", "Deeplink");
        startActivity(intent);
    }

    private void openCatchupDeeplink(long videoId) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("video_title", "No title");
        intent.putExtra("type", "catchup");
        intent.putExtra("opened_from", "Deeplink");
        startActivity(intent);
    }

    public void openPersonPage(People person) {
        Bundle args = new Bundle();
        args.putLong("person_id", person.getId());
        PersonFragment fragment = new PersonFragment();
        fragment.setArguments(args);
        replaceContent(fragment);
    }

    private void replaceContent(Fragment fragment) {
        // Pages are added on top of the current one and put on the back stack, so Back removes
        // them and shows the page beneath.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.nav_enter, R.anim.nav_exit,
                        R.anim.nav_pop_enter, R.anim.nav_pop_exit
                )
                .add(R.id.fragment_placeholder, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void openVideo(
            final Video video,
            final ua.lormelor.common.models.vod.Module fromModule,
            final Collection fromCollection) {

        // Any non-empty PIN protects adult videos, while channels require exactly four characters;
        // without a PIN, an adult video asks for confirmation when isEighteenConfirmed() is true.
        String pinCode = getPinCode();
        Runnable run = () -> openVideoActivity(video, fromModule, fromCollection);

        if (pinCode.length() > 0 && video.getAdult()) {
            new PinDialog(this, pinCode, () -> runAction(run)).show();
        } else if (video.getAdult() && isEighteenConfirmed()) {
            new ConfirmDialog(this, () -> runAfterCheck(run)).show();
        } else {
            run.run();
        }
    }

    private void openVideoActivity(
            final Video video,
            final ua.lormelor.common.models.vod.Module fromModule,
            final Collection fromCollection) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("video_id", video.getId());
        intent.putExtra("video_title", video.getTitle());
        // A video with a positive channel id opens as catch-up, otherwise as regular video.
        String type = video.getChannel() != null && video.getChannel() > 0 ? "catchup" : "vod";
        intent.putExtra("type", type);
        String fromString = "";
        // For module "Movies" and collection 12 titled "New", the source reads "Module Movies,
        // Collection 12 New"; without a module it starts with ", Collection".
        if (fromModule != null) {
            fromString = String.format("Module %s", fromModule.getTitle());
        }
        if (fromCollection != null) {
            fromString += String.format(", Collection %s %s", fromCollection.getId(), fromCollection.getTitle());
        }
        intent.putExtra("opened_from", fromString);
        startActivity(intent);
    }

    public void noOp() {
    }

    private void openPasswordReset(String token) {
        Intent intent = new Intent(this, NewPasswordLormelorActivity.class);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    /**
     * Handles intent links for hosts other than the share host: play links, the second host's vod
     * and catchup paths, plan links, password reset and bare channel keys; it returns true only
     * for the cases it reports as handled.
     */
    public boolean handleIntentUri(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            Logger.log("intent data %s", data);
            if (data != null) {
                String host = data.getHost();
                String path = data.getPath();
                Logger.log("host %s, path %s", host, path);
                if (host != null) {

                    if (host.equals("play")) {
                        if (path != null) {
                            // The last path segment is used as the channel key after switching to
                            // the all-channels category.
                            File file = new File(path);
                            String key = file.getName();
                            selectCategory(ChannelManager.getAllChannelsCategory(this));
                            playChannelAfterPinOrLater(key);
                            return true;
                        }
                    } else if (host.equals("open.example")) {
                        // The path is reparsed with a leading slash so its first segment becomes a
                        // host: path "/vod/123" becomes "//vod/123", giving host "vod" and path
                        // "/123".
                        Uri playUri = Uri.parse("/" + path);
                        String playHost = playUri.getHost();
                        String playPath = playUri.getPath();
                        if (playHost != null && playPath != null) {
                            Logger.log("playHost %s, playPath %s", playHost, playPath);
                            if (playHost.equals("vod") || playHost.equals("catchup")) {
                                File property = new File(playPath);
                                String itemName = property.getName();
                                long itemId;
                                try {
                                    // A non-numeric last segment rejects the link.
                                    itemId = Long.parseLong(itemName);
                                } catch (NumberFormatException e) {
                                    return false;
                                }
                                Intent playIntent = new Intent(this, DetailActivity.class);
                                playIntent.putExtra("video_id", itemId);
                                playIntent.putExtra("type", playHost);
                                startActivity(playIntent);
                            }
                        } else {
                            return false;
                        }
                    } else if (host.equals("plans")) {
                        if (path != null) {
                            // "/" opens the plan list; "/5/prices" matches with group 1 "5" and
                            // group 3 "prices", so plan 5 opens scrolled to the bottom, while "/5"
                            // leaves group 3 null and does not scroll.
                            if (path.equals("/")) {
                                openPlans(null);
                                return true;
                            } else if (path.matches("/(\\d+)(/)?(prices)?/?")) {
                                Matcher matcher = Pattern.compile("/(\\d+)(/)?(prices)?/?").matcher(path);
                                if (matcher.find()) {
                                    String planId = matcher.group(1);
                                    if (planId != null) {
                                        Plan plan = PlansCache.findPlanById(Integer.parseInt(planId));
                                        if (plan != null) {
                                            String openPrices = matcher.group(3);
                                            boolean scrollToBottom = openPrices != null &&
                                                    !openPrices.isEmpty() && openPrices.length() > 1;
                                            openPlanDetails(null, plan, scrollToBottom);
                                            return true;
                                        }
                                    }
                                }
                                // A plan id not found in PlansCache falls back to the plan list.
                                openPlans(null);
                                return true;
                            }
                        }
                    } else if (path != null && safeMatches(path, "/reset/.+")) {
                        File file = new File(path);
                        String token = file.getName();
                        openPasswordReset(token);
                        return true;
                    } else if (path != null) {
                        File file = new File(path);
                        playChannelAfterPinOrLater(file.getName());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Routes share-host links by path segments: plans and payment open plans, channels/{id} plays
     * a channel, channels/{id}/epg/{programId} plays at a program, vod/{id} and catchup/{id} open
     * the video player; other hosts go to handleIntentUri.
     */
    public boolean handleDeepLink(Intent intent) {
        if (intent != null && intent.getDataString() != null) {
            Uri uri = intent.getData();
            if (uri == null) return false;

            String host = uri.getHost();
            String path = uri.getPath();

            if (host != null) {
                if (host.equals("watch.example")) {
                    if (path != null) {
                        ArrayList<String> shards = DisplayUtils.splitPath(path);

                        if (!shards.isEmpty()) {
                            // The drawer closes before any route is taken, even when no route then
                            // matches.
                            closeDrawer();
                            if (shards.get(0).equals("plans")) {
                                if (shards.size() > 1) {
                                    // An unknown plan id still opens the plan list, so every plans
                                    // link returns true.
                                    Plan plan = PlansCache.findPlanById(DisplayUtils.parseInt(shards.get(1)));
                                    if (plan != null) {
                                        openPlanDetails(null, plan, false);
                                    } else {
                                        openPlans(null);
                                    }
                                } else {
                                    openPlans(null);
                                }
                                return true;
                            } else if (shards.get(0).equals("payment")) {
                                openPlans(null);
                                return true;
                            } else if (shards.size() == 2 && shards.get(0).equals("channels")) {
                                int channelId = DisplayUtils.parseInt(shards.get(1));
                                Channel channel = ChannelManager.getChannelById(channelId);
                                Logger.log("channels id %s", channelId);
                                if (channel != null) {
                                    Logger.log("channels name %s", channel.getName());
                                    selectCategory(ChannelManager.getAllChannelsCategory(this));
                                    checkAndPlayChannel(channel);
                                    return true;
                                }
                            } else if (shards.size() == 4 && shards.get(2).equals("epg")) {
                                int channelId = DisplayUtils.parseInt(shards.get(1));
                                long programId = DisplayUtils.parseLong(shards.get(3));
                                Channel channel = ChannelManager.getChannelById(channelId);
                                if (channel != null && programId > 0) {
                                    selectCategory(ChannelManager.getAllChannelsCategory(this));
                                    playChannelAtProgram(channel, programId);
                                    return true;
                                }
                            } else if (shards.size() == 2 && shards.get(0).equals("vod")) {
                                // Ids that are not positive are rejected, leaving the method to
                                // return false.
                                long videoId = DisplayUtils.parseLong(shards.get(1));
                                if (videoId > 0) {
                                    openVodDeeplink(videoId);
                                    return true;
                                }
                            } else if (shards.size() == 2 && shards.get(0).equals("catchup")) {
                                long videoId = DisplayUtils.parseLong(shards.get(1));
                                if (videoId > 0) {
                                    openCatchupDeeplink(videoId);
                                    return true;
                                }
                            }
                        }
                    }

                } else {
                    return handleIntentUri(intent);
                }
            }
        }

        return false;
    }

    /**
     * Called once startup is ready; handles the stored intent's link, then shows unread
     * notifications, or otherwise starts the last channel when no link was handled.
     */
    private void parseIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                // A share-host link is handled and the stored intent cleared, so later resumes do
                // not open it again; this path skips notifications and last-channel playback.
                if (uri.getHost() != null && uri.getHost().equals("watch.example")) {
                    handleDeepLink(intent);
                    setIntent(null);
                    return;
                }
            }
        }

        // The launch intent is tried only if no link has been handled yet.
        if (!parsedIntent) parsedIntent = handleDeepLink(getIntent());

        // Unread notifications take priority over resuming the last channel.
        if (hasUnreadMessages()) {
            showNotification();
        } else {
            if (!parsedIntent) {
                playLastChannel();
            }
        }
        // After the first run this stays true, so on later resumes only the notification branch
        // can act.
        parsedIntent = true;
    }

    public void openProfile() {
        Logger.log("openProfile");
        // Opens the profile screen as a separate activity.
        startActivity(new Intent(this, ProfileActivity.class));
    }

}
