/*
 * Handles the lite programs answer. It releases the fetch lock, then stores and broadcasts the
 * data, refreshes an expired token and retries, or logs out. Any other failure leaves the old
 * cache in place.
 */
package vod.provider;

import android.content.Context;

import java.util.Set;

import logging.Logger;
import api.ApiErrors;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.LitePrograms;

class LiteProgramsCallback implements Callback<LitePrograms> {
    final Context context;
    final Set cids;

    LiteProgramsCallback(Context context, Set cids) {
        this.context = context;
        this.cids = cids;
    }

    @Override
    public void onResponse(final Call<LitePrograms> call, Response<LitePrograms> response) {
        // The lock is released first so that the retry after a token refresh can pass the guard in
        // fetchLitePrograms.
        LiteProgramCache.updating = false;

        LitePrograms programs = response.body();
        if (programs != null) {
            LiteProgramCache.litePrograms = programs;
            LiteProgramCache.notifyLiteProgramsUpdated(context);
        }
        else if (ApiErrors.isTokenExpired(response)) {
            // The retry listener reuses this callback's context and channel ids.
            UserSession.refreshToken(context, new LiteProgramsRetryListener(this));
        }
        else if (ApiErrors.isUnauthorized(response)) {
            UserSession.logout(context);
        }

        // Headers are logged for every response, successful or not.
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            Logger.d("header %s %s", headers.name(i), headers.value(i));
        }
    }

    @Override
    public void onFailure(final Call<LitePrograms> call, final Throwable t) {
        Logger.e(t.getLocalizedMessage());
        LiteProgramCache.updating = false;
    }
}
