package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Ids of the most watched channels, in rank order, and the time after which they are fetched again.
 */
data class TopChannels(
        @SerializedName("data") val data: List<Int>?,
        @SerializedName("ttl") val ttl: Date?
)
