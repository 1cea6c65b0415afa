/*
 * Keeps the current internet service provider and the settings that arrive with it as static state
 * shared across the app. start stores the context and asks SettingsLoader for settings. The
 * listener checks the device clock against the server time and stores the support, UI and
 * application values. When the ISP counts as changed or the device is marked rotten, it swaps the
 * provider, clears channels, resets the VOD config and sends a broadcast. refreshIspPlaylist
 * downloads the provider's playlist and hands it to ChannelManager Base64-encoded. start has to
 * run before any path that uses appContext.
 */
package vod.provider;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import app.network.ConnectionQualityManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import api.ApiErrors;
import ua.lormelor.common.R;
import ua.lormelor.common.models.Application;
import ua.lormelor.common.models.InternetServiceProvider;
import ua.lormelor.common.models.UserInterface;
import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;
import ua.lormelor.common.network.RequestInterceptor;

public class IspManager {

    /**
     * One client serves every playlist download, so each request passes through
     * RequestInterceptor.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new RequestInterceptor())
            .build();

    /**
     * Only downloadPlaylist calls this, and both outcomes end in postPlaylist, so a failure still
     * posts an empty playlist.
     */
    private interface PlaylistListener {
        void onPlaylistLoaded(String playlist);
        void onPlaylistFailed();
    }

    /**
     * currentProvider starts as this object rather than null. So the first answer that carries a
     * real ISP with an id other than -1 takes the change path in the listener.
     */
    public static final InternetServiceProvider DUMMY_PROVIDER = new InternetServiceProvider(-1, "dummy", "dummy");
    private static InternetServiceProvider currentProvider = DUMMY_PROVIDER;
    private static Support support = null;
    private static UserInterface ui = null;
    private static Application application = null;
    private static Notifications notifications = null;
    /**
     * Stays true until an ISP change copies in the value from settings.
     */
    private static boolean settingsFlag = true;
    /**
     * Goes false once the clock drift exceeds 15 minutes, so the toast shows once per drift.
     * LiteProgramCache skips fetches while it is false.
     */
    private static boolean timeSettingsOk = true;
    private static ArrayList<String> ispFlags = null;

    /**
     * Set by start; the broadcasts and channel loading below depend on it.
     */
    private static Context appContext;

    private static SettingsLoader.SettingsListener settingsListener = new SettingsLoader.SettingsListener() {
        @Override
        public void onSettingsLoaded(InternetServiceProvider isp, UserInterface ui, Date date,
                                     Support support, Application app, Notifications notifications,
                                     String rottenAt, boolean settingsFlagVal, ArrayList<String> ispFlags) {

            Logger.d("onNewSettings: %s", isp);

            // toMinutes truncates. A 959,999 ms gap gives 15 and counts as fine, while 960,000 ms
            // gives 16 and clears timeSettingsOk.
            long srvTimeMillis = date.getTime();
            Date clientDate = new Date();
            long clientTimeMillis = clientDate.getTime();
            long diff = Math.abs(clientTimeMillis - srvTimeMillis);
            if (TimeUnit.MILLISECONDS.toMinutes(diff) > 15) {
                if (timeSettingsOk) {
                    timeSettingsOk = false;
                    Logger.e("Client has wrong time settings!");
                    Toast.makeText(appContext, R.string.wrong_date_time_settings_msg, Toast.LENGTH_LONG).show();
                }
            } else {
                timeSettingsOk = true;
            }

            // These are overwritten on every successful answer, even with null.
            IspManager.support = support;
            IspManager.ui = ui;

            application = app;

            Logger.d("userNotifications %s", IspManager.notifications);
            Logger.d("notifications %s", notifications);

            // Stored notifications are replaced only when some are unread. An answer with zero
            // unread keeps the old object until clearNotifications.
            if (notifications != null && notifications.getUnread() > 0) {
                Logger.d("notifications refreshed");
                IspManager.notifications = notifications;
                appContext.sendBroadcast(new Intent("li.prostotv.Broadcast.UnreadedMessageCountChanged"));
            }

            // && binds tighter than ||, so a non-empty rottenAt forces a reload on its own. With
            // current id 5, new id 5 and rottenAt empty, nothing changes. A null isp while the
            // dummy is current counts as a change and makes currentProvider null.
            if ( // when current isp defined but new value is not defined at all
                    (currentProvider != null && isp == null) ||
                            // when new isp defined and differs from old provider
                            (isp != null && currentProvider != null && isp.getId() != currentProvider.getId()) ||
                            // when new isp defined, but current provider is undefined
                            (isp != null && currentProvider == null) ||
                            // when ISP device is rotten
                            rottenAt != null && !rottenAt.isEmpty()
            ) {

                currentProvider = isp;

                // The flags are copied only on this path, so they keep their old values while the
                // ISP stays the same.
                settingsFlag = settingsFlagVal;
                IspManager.ispFlags = ispFlags;

                Logger.d("ISP has changed. ISP_HAS_CHANGED");
                // clear current channels
                ChannelManager.clear();
                // force reload vod provider
                VodProvider.resetConfig();
                if (appContext != null) {
                    appContext.sendBroadcast(new Intent("li.prostotv.Broadcast.IspHasChanged"));
                }
            } else {
                Logger.d("ISP is the same");
            }
        }

        @Override
        public void onSettingsError(final String message, final int code) {
            Logger.e("Start failed %s", message);

            // Falling back to the dummy makes the next successful answer count as a new ISP.
            clearIsp();

            ConnectionQualityManager.checkHasConnection(new ConnectionQualityManager.ConnectionCallback() {
                @Override
                public void onConnectionChecked(boolean canConnectTo) {
                    if (canConnectTo) {
                        // SettingsCallback reports transport failures with code 0, and these are
                        // shown as a timeout once the connection checks out.
                        if (code == 0) {
                            ApiErrors.showError(appContext, "timeout", code, "start");
                        } else {
                            ApiErrors.showError(appContext, message, code, "start");
                        }
                    } else {
                        ApiErrors.showConnectionError(appContext);
                    }
                }
            });
        }
    };

    private static PlaylistListener playlistListener = new PlaylistListener() {
        @Override
        public void onPlaylistLoaded(String playlist) {
            postPlaylist(playlist);
        }

        @Override
        public void onPlaylistFailed() {
            postPlaylist(null);
        }
    };

    /**
     * Each case with nothing to download, including the dummy provider, still posts an empty
     * playlist so channel loading runs.
     */
    public static void refreshIspPlaylist() {
        if ((currentProvider == null) || (currentProvider.getPlaylist() == null) ||
                currentProvider.getPlaylist().equals("") || currentProvider.equals(DUMMY_PROVIDER)) {
            postPlaylist(null);
        } else {
            downloadPlaylist(currentProvider, playlistListener);
        }
    }

    public static void clearIsp() {
        Logger.d("clearIsp");
        currentProvider = DUMMY_PROVIDER;
    }

    public static void clearNotifications() {
        notifications = null;
    }

    /**
     * Dropping to the dummy first makes the next settings answer reload channels. start can still
     * skip the request while a session refresh or another settings load is running.
     */
    public static void forceReload(Context context) {
        Logger.d("forceReload");
        currentProvider = DUMMY_PROVIDER;
        start(context);
    }

    public static InternetServiceProvider getIsp() {
        return currentProvider;
    }

    private static void downloadPlaylist(InternetServiceProvider isp, final PlaylistListener listener) {
        Logger.d("Will download ISP playlist: %s", isp.getPlaylist());
        Request request = new Request.Builder()
                .url(isp.getPlaylist())
                .build();

        // enqueue returns at once; the callbacks run later on OkHttp's worker threads.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onPlaylistFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body of a failed response is closed because it is never read.
                    response.close();
                    if (listener != null) listener.onPlaylistFailed();
                    return;
                }

                // string() reads the body fully and closes it. An empty body is treated the same
                // as a failed download.
                String body = response.body().string();
                if (!body.equals("")) {
                    if (listener != null) listener.onPlaylistLoaded(body);
                } else {
                    if (listener != null) listener.onPlaylistFailed();
                }
            }
        });
    }

    /**
     * A null playlist becomes an empty string, so ChannelManager always receives a value. NO_WRAP
     * keeps the encoded text on one line.
     */
    private static void postPlaylist(String playlist) {
        if (playlist == null) playlist = "";
        Logger.d("Posting M3U: %s", playlist);
        String playlist64 = Base64.encodeToString(playlist.getBytes(), Base64.NO_WRAP);

        if (appContext != null) ChannelManager.loadChannels(appContext, playlist64);
    }

    public static boolean getSettingsFlag() {
        return settingsFlag;
    }

    public static Support getSupport() {
        return support;
    }

    public static UserInterface getUi() {
        return ui;
    }

    public static Application getApplication() {
        return application;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    /**
     * The list is matched exactly and case-sensitively against "recurrent"; with no flags the
     * answer is false.
     */
    public static boolean hasRecurrentFlag() {
        if (ispFlags == null) return false;
        for (String f : ispFlags) {
            if (f.equals("recurrent")) return true;
        }
        return false;
    }

    public static boolean isTimeSettingsOk() {
        return timeSettingsOk;
    }

    /**
     * The context is stored even when the request is skipped, which happens while UserSession is
     * refreshing a token.
     */
    public static void start(Context context) {
        Logger.d("StartupProviderStart");
        appContext = context;
        Logger.d("start %s", context.getResources().getConfiguration().locale);
        if (!UserSession.isRefreshing()) SettingsLoader.requestSettings(appContext, settingsListener);
    }

    /**
     * Gives up the load in progress: the request guards and retry count are released and the ISP
     * falls back to the dummy, so the next start requests settings again and reloads the playlist
     * as for a new ISP. Answers of requests already sent still arrive.
     */
    public static void stop() {
        Logger.d("stop");
        SettingsLoader.loading = false;
        SettingsLoader.retryCount = 0;
        ChannelManager.loading = false;
        clearIsp();
    }
}
