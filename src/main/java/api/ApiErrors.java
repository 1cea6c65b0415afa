package api;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import okhttp3.ResponseBody;
import retrofit2.Response;
import ua.lormelor.common.R;
import ua.lormelor.common.models.APIError;
import vod.provider.UserSession;

/**
 * Error bodies and status checks of the backend, and the broadcasts that report failures to
 * MainActivity (GlobalError, NoConnection).
 */
public class ApiErrors {
    /** No or invalid JWT. */
    public static final int UNAUTHORIZED = 401;
    /** The JWT has expired: refresh it (ApiClient.requestToken) and retry. */
    public static final int TOKEN_EXPIRED = 403;
    /** Too many devices; the error body carries a token and the device list. */
    public static final int DEVICE_LIMIT = 423;

    /**
     * The APIError in the error body. Never null: an empty APIError (status 0) when there is no
     * error body or it is not an APIError.
     */
    public static APIError parseError(Response<?> response) {
        APIError error = null;
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                error = new Gson().fromJson(body.string(), APIError.class);
            } catch (Exception e) {
                error = null;
            }
        }
        return error != null ? error : new APIError();
    }

    public static boolean isUnauthorized(int code) {
        return code == UNAUTHORIZED;
    }

    public static boolean isUnauthorized(Response<?> response) {
        return isUnauthorized(response.code());
    }

    public static boolean isTokenExpired(int code) {
        return code == TOKEN_EXPIRED;
    }

    public static boolean isTokenExpired(Response<?> response) {
        return isTokenExpired(response.code());
    }

    public static boolean isDeviceLimitReached(int code) {
        return code == DEVICE_LIMIT;
    }

    public static boolean isDeviceLimitReached(Response<?> response) {
        return isDeviceLimitReached(response.code());
    }

    public static boolean isClientError(int code) {
        return code >= 400 && code < 500;
    }

    public static boolean isTemporaryError(Response<?> response) {
        return response.code() >= 500;
    }

    /** No HTTP status at all (the request got no answer); nothing to show for it. */
    public static boolean isIgnored(int code) {
        return code <= 0;
    }

    /** Sends GlobalError: MainActivity shows the splash with an error text and offers support. */
    public static void showError(Context context, String message, int code, String route) {
        Intent intent = new Intent("li.prostotv.Broadcast.GlobalError");
        intent.putExtra("li.prostotv.Broadcast.Extra.ErrorText",
                context.getString(R.string.error_service_unavailable));
        intent.putExtra("li.prostotv.Broadcast.Extra.ErrorMessage", message + " (" + code + ")");
        intent.putExtra("li.prostotv.Broadcast.Extra.ErrorRoute", route);
        context.sendBroadcast(intent);
    }

    /** showError with the error body's message and the HTTP status. */
    public static void reportError(Context context, Response<?> response, String route) {
        APIError error = parseError(response);
        showError(context, error.getMessage(), response.code(), route);
    }

    /** Sends NoConnection: MainActivity shows the offline screen. */
    public static void showConnectionError(Context context) {
        context.sendBroadcast(new Intent("li.prostotv.Broadcast.NoConnection"));
    }

    /** Ends the session (UserSession sends UserChanged). */
    public static void logoutOnError(Context context) {
        UserSession.logout(context);
    }
}
