/*
 * After a successful token refresh, restarts the playlist load with the original context and
 * country; a refresh error ends the load silently.
 */
package vod.provider;

import ua.lormelor.common.models.APIError;

class PlaylistRetryCallback implements UserSession.SessionCallback {
    final PlaylistCallback playlistCallback;

    PlaylistRetryCallback(final PlaylistCallback playlistCallback) {
        this.playlistCallback = playlistCallback;
    }

    @Override
    public void onRefreshed() {
        ChannelManager.loadChannels(playlistCallback.context, playlistCallback.url);
    }

    @Override
    public void onError(APIError apiError) {
// nothing to do
    }
}
