package vod.provider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import api.ApiErrors
import ua.lormelor.common.R
import ua.lormelor.common.models.APIError
import ua.lormelor.common.models.User

/**
 * What VodProvider does with a request the server refused: the user is told, and the request goes
 * out again only after an expired session has been refreshed (ConfigCallback).
 */
object AppErrors {

    /**
     * Answer to the session refresh that follows a refused request: onSuccess once the request may
     * be sent again.
     */
    interface ErrorCallback {
        fun onError(apiError: APIError)
        fun onSuccess()
    }

    /**
     * The signed-in user; VOD lists that belong to a user are empty without one.
     */
    @JvmStatic
    fun getUser(): User? = UserSession.getUser()

    /**
     * Shows the service error as a toast on the main thread. An expired session (code 403) is
     * refreshed, and the callback hears the outcome; other codes are not retried.
     */
    fun toast(context: Context, code: Int, callback: ErrorCallback) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, R.string.error_service_unavailable, Toast.LENGTH_LONG).show()
        }
        if (ApiErrors.isTokenExpired(code)) {
            UserSession.refreshToken(context, object : UserSession.SessionCallback {
                override fun onRefreshed() = callback.onSuccess()

                override fun onError(error: APIError?) {
                    if (error != null) callback.onError(error)
                }
            })
        }
    }
}
