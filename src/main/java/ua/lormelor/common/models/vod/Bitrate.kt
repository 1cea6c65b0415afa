/*
 * Gson-mapped pair of a bitrate number and its stream string.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Bitrate(
        @SerializedName("bitrate")
        val bitrate: Int,
        @SerializedName("stream")
        val stream: String
)
