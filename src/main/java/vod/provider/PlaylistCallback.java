/*
 * Retrofit callback for the playlist request, bound to the context and country of one loadChannels
 * call. When a body arrives, it stores the channels in ChannelManager, gives each channel the
 * response's bundle names, and rebuilds the free, filtered and category data from them. It then
 * starts two asynchronous follow-ups: main collections, which leads to parent control and a
 * channels-updated broadcast, and top channels. Without a body it refreshes an expired token and
 * retries through PlaylistRetryCallback, hands a device-limit error to UserSession, or reports the
 * error. On a network failure it checks connectivity to choose between a message error and a
 * connection error. ChannelManager.loading is cleared on every path so later loads are accepted.
 */
package vod.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import logging.Logger;

import api.ApiErrors;

import app.network.ConnectionQualityManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.ChannelBundle;
import ua.lormelor.common.models.ChannelsResponse;

class PlaylistCallback implements Callback<ChannelsResponse> {


    /**
     * Holds the country argument of loadChannels, kept so the retry can repeat the same request.
     */
    final String url;
    final Context context;

    PlaylistCallback(final Context context, final String url) {
        this.context = context;
        this.url = url;
    }


    @Override
    public void onResponse(@NonNull Call<ChannelsResponse> call, @NonNull Response<ChannelsResponse> response) {
        final ChannelsResponse channelsResponse = response.body();
        if (channelsResponse != null) {
            // Must come first: the free list, filtered list and categories below all read
            // ChannelManager.channels.
            ChannelManager.channels = channelsResponse.getData();
            ArrayList<ChannelBundle> bundles = channelsResponse.getBundles();
            if(bundles != null) {

                for (Channel channel : ChannelManager.channels) {
                    channel.setBundlesName(bundles);
                }
            }


            ChannelManager.freeChannels = ChannelManager.getFreeChannelsList();
            ChannelManager.updateFilteredChannels();
            // With no cached top list, updateTopChannels skips both the device-time check and the
            // ttl check and fetches at once.
            ChannelManager.topChannels = null;
            ChannelManager.categories = ChannelManager.extractCategories(context, ChannelManager.channels);
            ChannelManager.loadMainCollections(context);
            ChannelManager.updateTopChannels(context);
        } else {
            if (ApiErrors.isTokenExpired(response)) {
                // On a successful refresh PlaylistRetryCallback calls loadChannels again; a failed
                // refresh ends the chain.
                UserSession.refreshToken(context, new PlaylistRetryCallback(this));
            } else if (ApiErrors.isDeviceLimitReached(response)) {
                UserSession.onDeviceLimit(context);
            } else {
                ApiErrors.reportError(context, response, "playlist");
            }
        }
        ChannelManager.loading = false;
    }

    private static void reportConnectionError(final Context context, final Throwable throwable, final boolean hasConnection) {
        Logger.log("checkHasConnection %s", hasConnection);
        if (hasConnection) {
            // Shown with code 0 and the playlist path when the network is reachable.
            ApiErrors.showError(context, throwable.getMessage(), 0, "/playlist");
        } else {
            ApiErrors.showConnectionError(context);
        }
    }

    @Override
    public void onFailure(@NonNull Call<ChannelsResponse> call, @NonNull Throwable throwable) {
        ChannelManager.loading = false;
        // The connectivity check runs asynchronously and its result picks the error shown.
        ConnectionQualityManager.checkHasConnection(hasConnection -> reportConnectionError(context, throwable, hasConnection));
    }


}
