package ua.lormelor.common.models

import java.util.ArrayList

import k9.c_2

/**
 * Bundles may be absent and stay nullable; the channel list is required.
 */
data class ChannelsResponse(
        @c_2("bundles") val bundles: ArrayList<ChannelBundle>?,
        @c_2("data") val data: ArrayList<Channel>
)
