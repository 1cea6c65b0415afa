/*
 * Gson response carrying channels under "data" plus bundles, which stay null when the key is
 * absent.
 */
package ua.lormelor.common.models

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class ChannelsResponse(
        @SerializedName("bundles") val bundles: ArrayList<ChannelBundle>?,
        @SerializedName("data") val data: ArrayList<Channel>
)
