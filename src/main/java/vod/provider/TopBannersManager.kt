/*
 * Caches top banners in memory and loads them through ApiClient, with TopBannersCallback filling
 * the cache and sending the broadcast. updateTopBanners is the entry point, and updating marks a
 * request in flight until the callback clears it.
 */
package vod.provider

import android.content.Context
import android.content.Intent
import logging.Logger
import api.ApiClient
import ua.lormelor.common.models.TopBanner
import ua.lormelor.common.models.TopBanners
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

object TopBannersManager {
    val updating = AtomicBoolean(false)

    var banners: TopBanners? = null

    fun sendUpdateBroadcast(context: Context) {
        sendBroadcast(context)
    }

    private fun sendBroadcast(context: Context) {
        context.sendBroadcast(Intent("li.prostotv.Broadcast.TopBannersUpdated"))
    }

    @JvmStatic
    fun clear() {
        banners = null
    }

    @JvmStatic
    fun getBannerList(): List<TopBanner> = banners?.data ?: emptyList()

    private fun updateFromRemote(context: Context) {
        Logger.d("updateFromRemote ${updating.get()}")
        // Skips the call while an earlier request is still waiting for its callback.
        if (updating.get()) return

        // Without a channel list there are no ids to send, so no request is made and updating
        // stays false.
        val all = ChannelManager.getAllChannels() ?: return
        Logger.d("updateFromRemote")
        val ids = all.map { it.id }.toSet()
        updating.set(true)

        ApiClient.getTopBanners(ids, TopBannersCallback(context))
    }

    @JvmStatic
    fun updateTopBanners(context: Context) {
        Logger.d("updateTopBanners lormelor")

        // Reload only when nothing is cached or the cached banners have expired
        if (banners == null || banners?.ttl?.before(Date()) == true) {
            updateFromRemote(context)
        }
    }
}
