/*
 * After a token refresh, resets the retry count and requests settings again with the same listener
 * and context; a refresh error ends the attempt without a retry.
 */
package vod.provider;

import ua.lormelor.common.models.APIError;

class SettingsRetryListener implements UserSession.SessionCallback {
    final SettingsCallback outer;

    SettingsRetryListener(SettingsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onRefreshed() {
        SettingsLoader.retryCount = 0;
        SettingsLoader.requestSettings(outer.context, outer.listener);
    }

    @Override
    public void onError(APIError error) {
    }
}
