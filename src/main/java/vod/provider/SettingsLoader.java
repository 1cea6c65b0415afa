/*
 * Starts settings requests and holds the state that SettingsCallback, SettingsRetryListener and
 * IspManager.stop share. loading lets only one request run at a time, and retryCount tracks the
 * retries after failures.
 */
package vod.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import logging.Logger;
import api.ApiClient;
import ua.lormelor.common.models.Application;
import ua.lormelor.common.models.InternetServiceProvider;
import ua.lormelor.common.models.UserInterface;
import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

public class SettingsLoader {

    /**
     * onSettingsError receives code 0 when the request failed before any HTTP status.
     */
    public interface SettingsListener {
        void onSettingsLoaded(
                InternetServiceProvider isp, UserInterface ui,
                Date reqDate, Support support, Application app, Notifications notifications,
                String rottenAt, boolean settingsFlag, ArrayList<String> ispFlags);

        void onSettingsError(String message, int statusCode);
    }

    /**
     * Set when a request is sent and cleared by either callback method; while set, requestSettings
     * drops the call.
     */
    static boolean loading;
    /**
     * Raised by SettingsCallback on each retry and reset to 0 after success, after the final
     * error, after a token refresh or by stop.
     */
    static int retryCount;

    static void requestSettings(Context context, SettingsListener listener) {
        if (loading) return;
        Logger.d("updateSettings %s", retryCount);
        loading = true;
        ApiClient.getSettings(new SettingsCallback(listener, context));
    }
}
