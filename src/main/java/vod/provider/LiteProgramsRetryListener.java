/*
 * After a token refresh, fetches again with the same context and channel ids; a refresh error ends
 * the attempt without a retry.
 */
package vod.provider;

import ua.lormelor.common.models.APIError;

class LiteProgramsRetryListener implements UserSession.SessionCallback {
    final LiteProgramsCallback outer;

    LiteProgramsRetryListener(LiteProgramsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onRefreshed() {
        LiteProgramCache.fetchLitePrograms(outer.context, outer.cids);
    }

    @Override
    public void onError(APIError error) {
    }
}
