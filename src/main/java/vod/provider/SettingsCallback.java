/*
 * Handles settings answers for SettingsLoader. On a 200 with a body, it parses the server Date
 * header and passes it, with the x-device-rotten-at header, to the listener. Transport failures
 * and unexpected statuses retry through the shared retryCount. An expired token is refreshed
 * through SettingsRetryListener, and an unauthorized answer logs the user out.
 */
package vod.provider;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;
import api.ApiErrors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.R;
import ua.lormelor.common.models.InternetServiceProvider;
import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.UserInterface;
import ua.lormelor.common.models.prosto.Notifications;
import ua.lormelor.common.models.prosto.Support;

class SettingsCallback implements Callback<SettingsResponse> {
    final SettingsLoader.SettingsListener listener;
    final Context context;

    SettingsCallback(SettingsLoader.SettingsListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onFailure(Call<SettingsResponse> call, Throwable t) {
        // loading is released before any retry so that requestSettings does not drop it.
        SettingsLoader.loading = false;
        // Starting from 0, the failures raise the count to 1, 2 and 3 with a resend each time. The
        // fourth failure reports code 0 and resets, so four requests go out in all.
        if (SettingsLoader.retryCount >= 3) {
            Logger.d("onFailure");
            SettingsLoader.SettingsListener listener = this.listener;
            if (listener != null) {
                listener.onSettingsError(
                        t instanceof SocketTimeoutException ? t.getMessage() : t.getMessage(),
                        0);
            }
            SettingsLoader.retryCount = 0;
        } else {
            SettingsLoader.retryCount++;
            SettingsLoader.requestSettings(context, listener);
        }
    }

    @Override
    public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
        SettingsLoader.loading = false;
        SettingsResponse settings = response.body();
        if (settings != null && response.code() == 200) {
            InternetServiceProvider isp = settings.getIsp();
            UserInterface ui = settings.getUi();

            Support sup = settings.getSupport();
            Notifications notifications = settings.getNotifications();

            String rottenAt = response.headers().get("x-device-rotten-at");
            String dateStr = response.headers().get("Date");
            // The pattern matches the HTTP date format; Locale.US keeps the day and month names in
            // English.
            DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                Date srvDate = df.parse(dateStr);

                if (listener != null) {
                    // The payments value becomes settingsFlag and the modules list becomes
                    // ispFlags.
                    listener.onSettingsLoaded(isp, ui, srvDate, sup, settings.getApplication(),
                            notifications, rottenAt, settings.getPayments(), settings.getModules());
                }
            } catch (ParseException e) {
                // A malformed Date header reports an error with the response code instead of
                // loading settings.
                if (listener != null) {
                    Logger.d("error 0");
                    listener.onSettingsError(null, response.code());
                }
            }

            // Any 200 answer with a body resets the count, even when the date failed to parse.
            SettingsLoader.retryCount = 0;
        } else if (listener != null) {
            if (ApiErrors.isTokenExpired(response)) {
                Logger.d("error 403");
                UserSession.refreshToken(context, new SettingsRetryListener(this));
            } else if (ApiErrors.isUnauthorized(response)) {
                UserSession.logout(context);
            } else if (SettingsLoader.retryCount >= 3) {
                Logger.d("error 1");
                SettingsLoader.retryCount = 0;
                listener.onSettingsError(context.getString(R.string.error_service_unavailable), response.code());
            } else {
                SettingsLoader.retryCount++;
                SettingsLoader.requestSettings(context, listener);
            }
        }
    }
}
