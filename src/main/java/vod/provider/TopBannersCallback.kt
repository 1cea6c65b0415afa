/*
 * Handles the result of the top-banner request. On success it stores the body in TopBannersManager
 * and broadcasts an update. On an expired token it refreshes the session and retries through
 * RetryCallback, and on a device limit it hands off to UserSession. The updating flag is cleared
 * first, so a later request is not blocked.
 */
package vod.provider

import android.content.Context
import logging.Logger
import api.ApiErrors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.TopBanners

class TopBannersCallback(private val context: Context) : Callback<TopBanners> {
    override fun onFailure(call: Call<TopBanners>, t: Throwable) {
        Logger.e(t, "getTopBanners onFailure")
        TopBannersManager.updating.set(false)
    }

    override fun onResponse(call: Call<TopBanners>, response: Response<TopBanners>) {
        // Cleared before branching so the retry after a token refresh passes the in-progress check
        // in updateFromRemote.
        TopBannersManager.updating.set(false)

        if (response.isSuccessful) {
            TopBannersManager.banners = response.body()
            // A successful response with no body leaves banners null, so no broadcast is sent and
            // the next update fetches again.
            if (TopBannersManager.banners == null) {
                Logger.d("getTopBanners onResponse NULL body")
                return
            }
            TopBannersManager.banners?.run {
                Logger.d("TopBanners onResponse: size %s, title %s",
                    data?.size,
                    data?.map { if (it.title.isEmpty()) "empty" else it.title }
                )
            }

            TopBannersManager.sendUpdateBroadcast(context)

        } else if (ApiErrors.isTokenExpired(response)) {
            UserSession.refreshToken(context, RetryCallback(context))

        } else if (ApiErrors.isDeviceLimitReached(response)) {
            UserSession.onDeviceLimit(context)

        } else {
            Logger.d("getTopBanners NOT successful; message %s, code %s",
                response.message(), response.code())
        }
    }

    class RetryCallback(val context: Context): UserSession.SessionCallback {
        /**
         * The retry goes through updateTopBanners, so it only fetches if the cache is still empty
         * or expired.
         */
        override fun onRefreshed() = TopBannersManager.updateTopBanners(context)

        override fun onError(e: APIError?) {}
    }
}
