/*
 * On success, resets VodProvider's retry counter and re-runs updateConfig with the stored context
 * and force flag; errors are ignored.
 */
package vod.provider

import android.content.Context
import ua.lormelor.common.models.APIError

class ConfigCallback(private val context: Context, private val force: Boolean) : AppErrors.ErrorCallback {
    override fun onError(apiError: APIError) {
    }

    override fun onSuccess() {
        VodProvider.retryCount = 0
        VodProvider.updateConfig(context, force)
    }
}
