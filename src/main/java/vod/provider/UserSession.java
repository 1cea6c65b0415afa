/*
 * Keeps the signed-in user's token and profile in memory, mirrors them into shared preferences,
 * and keeps them current through two self-retrying network loops. refreshToken asks for a new
 * token and on success hands it to saveJwt. saveJwt persists the token and starts updateUser.
 * updateUser fetches user info, stores it with the token as a profile, and on an unauthorized
 * reply goes back to refreshToken. Results reach the rest of the app as broadcasts.
 */
package vod.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;
import java.util.Map;

import api.ApiClient;
import api.ApiErrors;

import app.network.ConnectionQualityManager;

import logging.Logger;

import retrofit2.Callback;

import ua.lormelor.common.R;
import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.User;
import ua.lormelor.common.models.UserInfoResponse;
import ua.lormelor.common.models.UserProfile;

/**
 * Process-wide session state kept in static fields. The token is persisted under "lormelor.user.jwt"
 * and the profile under "lormelor.user.profile" in one preferences file.
 */
public class UserSession {
    private static String jwt;
    /**
     * Set after the first preferences read, so getJwt skips later reads when no token was stored.
     * clearSession leaves it set, so after logout getJwt returns null until saveJwt supplies a
     * token.
     */
    private static boolean jwtLoaded;
    private static User user;
    /**
     * In-flight guards. A refreshToken call made while one is running returns without invoking its
     * callback, and an overlapping updateUser call simply returns.
     */
    private static boolean refreshing;
    private static boolean updatingUser;
    /**
     * Counts consecutive retries for each loop. A loop gives up once its counter passes 5.
     */
    private static int tokenRetries;
    private static int userUpdateRetries;

    /**
     * logout already sends the user-changed broadcast, so callers get that first and then the
     * device-limit broadcast, after both the profile and the token entries are gone.
     */
    public static void onDeviceLimit(Context context) {
        clearProfile(context);
        logout(context);

        Intent intent = new Intent("li.prostotv.Broadcast.DeviceLimit");
        context.sendBroadcast(intent);
    }

    /**
     * Removes only the profile entry; the token entry stays until clearSession.
     */
    public static void clearProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs_key),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("lormelor.user.profile");
        editor.apply();
    }

    public static String getJwt(Context context) {
        // A non-null field wins even if preferences were never read, for example right after
        // saveJwt.
        if (jwt != null || jwtLoaded) {
            return jwt;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs_key),
                Context.MODE_PRIVATE);

        String data = prefs.getString("lormelor.user.jwt", null);
        // Marked loaded whether or not a token was found, so an empty store costs only one read.
        jwtLoaded = true;

        if (data != null) {
            jwt = data;
            return jwt;
        }
        return null;
    }

    /**
     * Reads the JSON that saveProfile writes, which holds token and user together. It does not set
     * the in-memory jwt or user.
     */
    public static UserProfile getStoredProfile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs_key),
                Context.MODE_PRIVATE);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String fromPrefs = prefs.getString("lormelor.user.profile", "");
        return gson.fromJson(fromPrefs, UserProfile.class);
    }

    public static User getUser() {
        return user;
    }

    public static boolean isRefreshing() {
        return refreshing;
    }

    public static void logout(Context context) {
        clearSession(context, false);
    }

    public static void clearSession(Context context, boolean skipBroadcast) {
        // The logout notice needs user.id, so it has to go out before user is cleared. Its result
        // is ignored.
        if (user != null) {
            ApiClient.notifyLogout(user.id, new Callback<Void>() {
                @Override
                public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {}

                @Override
                public void onFailure(retrofit2.Call<Void> call, Throwable t) {}
            });
        }
        jwt = null;
        user = null;

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs_key),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Only the token entry is removed; the stored profile stays until clearProfile.
        editor.remove("lormelor.user.jwt");
        editor.apply();

        // skipBroadcast lets a caller clear state without announcing a user change; logout always
        // announces it.
        if (!skipBroadcast) {
            Intent intent = new Intent("li.prostotv.Broadcast.UserChanged");
            context.sendBroadcast(intent);
        }
    }

    private static void saveProfile(Context context) {
        // Snapshots the current jwt and user together. apply writes to disk in the background.
        UserProfile profile = new UserProfile(jwt, user);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String toPrefs = gson.toJson(profile);

        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.prefs_key),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lormelor.user.profile", toPrefs);
        editor.apply();
    }

    public static void refreshToken(final Context context) {
        refreshToken(context, null);
    }

    /**
     * With tokenRetries starting at 0, requests go out at counts 0 through 5. The call at count 6
     * gives up, so at most six requests are made per run.
     */
    public static void refreshToken(final Context context, final SessionCallback callback) {
        // Reads the field, not getJwt, so a token that exists only in preferences is seen only
        // after getJwt or saveJwt has loaded it.
        if (jwt == null) {
            tokenRetries = 0;
            refreshing = false;

            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        if (refreshing) {
            return;
        }

        if (tokenRetries > 5) {
            tokenRetries = 0;
            refreshing = false;

            if (callback != null) {
                callback.onError(null);
            }

            // Listeners get the same token-updated broadcast on giving up as on success.
            Intent intent = new Intent("li.prostotv.Broadcast.JWTUpdated");
            context.sendBroadcast(intent);
            return;
        }

        // Set before the request, so overlapping calls stop at the guard above until a callback
        // clears it.
        refreshing = true;

        ApiClient.requestToken(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(retrofit2.Call<Map<String, String>> call, retrofit2.Response<Map<String, String>> response) {
                // Cleared first so the recursive retry below is not stopped by the in-flight
                // guard.
                refreshing = false;

                // Client errors never retry. With a callback, the parsed error is passed on;
                // without one, the session is ended through onDeviceLimit.
                if (ApiErrors.isClientError(response.code())) {
                    if (callback != null) {
                        APIError error = ApiErrors.parseError(response);
                        callback.onError(error);
                    } else {
                        onDeviceLimit(context);
                    }
                    return;
                }

                Map<String, String> data = response.body();
                if (data != null) {
                    String newToken = data.get("token");
                    if (newToken != null && newToken.length() > 0) {
                        tokenRetries = 0;
                        // saveJwt also starts updateUser, before the callback and the broadcast
                        // run.
                        saveJwt(context, newToken);

                        if (callback != null) {
                            callback.onRefreshed();
                        }

                        Intent intent = new Intent("li.prostotv.Broadcast.JWTUpdated");
                        context.sendBroadcast(intent);
                        return;
                    }
                    Logger.log("Will rretry refreshToken");
                    // Unauthorized or temporary errors are reported without a retry, and with no
                    // callback nothing further happens. Any other reply without a token retries at
                    // once, with no delay.
                    if (ApiErrors.isUnauthorized(response) || ApiErrors.isTemporaryError(response)) {
                        APIError error = ApiErrors.parseError(response);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    } else {
                        tokenRetries ++;
                        UserSession.refreshToken(context, callback);
                    }

                }
                else {
                    // An empty body reports an error with no parsed detail, and neither retries
                    // nor resets tokenRetries.
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Map<String, String>> call, Throwable t) {
                refreshing = false;
                Logger.log("Will rretry refreshToken");
                tokenRetries ++;
                // The retry is issued before the connection check below, so the retry request and
                // the error report proceed independently.
                UserSession.refreshToken(context, callback);

                // On a fast connection the failure is shown: socket timeouts are labelled timeout
                // with code 0, and any other error shows the exception message with code -1.
                // Otherwise it goes to ApiErrors.logoutOnError.
                ConnectionQualityManager.checkHasConnection((isFastConnection) -> {
                    if (isFastConnection) {
                        if (t instanceof SocketTimeoutException) {
                            ApiErrors.showError(context, "timeout", 0, "token");
                        } else {
                            ApiErrors.showError(context, t.getMessage(), -1, "token");
                        }
                    }
                    else {
                        ApiErrors.logoutOnError(context);
                    }
                });
            }
        });
    }

    public static void saveJwt(Context context, String jwt) {
        UserSession.jwt = jwt;

        // With a null context only the in-memory token changes: nothing is persisted and no user
        // update starts.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getString(R.string.prefs_key),
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lormelor.user.jwt", jwt);
            editor.apply();

            System.currentTimeMillis();
            // Reset so that a new token gets a fresh budget of updateUser attempts.
            userUpdateRetries = 0;
            updateUser(context);
        }
    }

    /**
     * The guards run in order (no token, retries exhausted, request already running), and each
     * returns silently. Retries are counted like refreshToken's, with requests going out at counts
     * 0 through 5.
     */
    public static void updateUser(final Context context) {
        if (jwt == null)
            return;

        if (userUpdateRetries > 5) {
            return;
        }

        Logger.log("Will updateUser");

        if (updatingUser) {
            return;
        }
        updatingUser = true;

        ApiClient.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserInfoResponse> call, retrofit2.Response<UserInfoResponse> response) {
                updatingUser = false;

                UserInfoResponse data = response.body();
                if (data != null) {
                    // -1 stands for no previous user, so the first successful load sends
                    // user-changed as well as user-updated. For example, a previous id 7 and a new
                    // id 7 sends only user-updated.
                    int userId = user != null ? user.id : -1;
                    user = data.getUser();
                    // saveProfile reads the user field assigned just above, so that assignment has
                    // to come first.
                    saveProfile(context);

                    Intent intent1 = new Intent("li.prostotv.Broadcast.UserUpdated");
                    context.sendBroadcast(intent1);

                    if (userId != data.getUser().id) {
                        Intent intent2 = new Intent("li.prostotv.Broadcast.UserChanged");
                        context.sendBroadcast(intent2);
                    }
                }
                else {
                    if (ApiErrors.isUnauthorized(response)) {
                        // An unauthorized reply hands off to refreshToken instead of counting a
                        // retry. If a refresh is already running, that call returns and this
                        // callback is never invoked.
                        refreshToken(context, new UserSession.SessionCallback() {
                            @Override
                            public void onError(APIError error) {
                                // Any refresh failure ends in logout, including a missing token or
                                // exhausted retries.
                                UserSession.logout(context);
                            }

                            @Override
                            public void onRefreshed() {
                                Logger.log("Will rretry updateUser");
                                userUpdateRetries = 0;
                                // On success saveJwt has already reset the counter and started
                                // updateUser, so this call returns at the updatingUser guard while
                                // that request runs.
                                updateUser(context);
                            }
                        });
                    }
                    else {
                        Logger.log("Will rretry updateUser");
                        // Any other empty reply counts as one retry.
                        userUpdateRetries ++;
                        updateUser(context);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UserInfoResponse> call, Throwable t) {
                Logger.log("Will rretry updateUser");
                // Cleared before the immediate retry so the guard does not block it. The
                // connection check below then runs as in refreshToken, labelled for the user
                // endpoint.
                updatingUser = false;
                userUpdateRetries ++;
                updateUser(context);

                ConnectionQualityManager.checkHasConnection((isFastConnection) -> {
                    if (isFastConnection) {
                        if (t instanceof SocketTimeoutException) {
                            ApiErrors.showError(context, "timeout", 0, "/user");
                        } else {
                            ApiErrors.showError(context, t.getMessage(), -1, "/user");
                        }
                    }
                    else {
                        ApiErrors.logoutOnError(context);
                    }
                });
            }
        });
    }

    /**
     * onError receives null when no server error was parsed: when there is no token, after retries
     * are exhausted, or on an empty body.
     */
    public interface SessionCallback {
        void onError(APIError error);
        void onRefreshed();
    }
}
