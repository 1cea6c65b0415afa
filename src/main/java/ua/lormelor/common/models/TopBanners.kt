package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The banners list with the time after which it is fetched again.
 */
data class TopBanners(
        @SerializedName("data") val data: List<TopBanner>?,
        @SerializedName("ttl") val ttl: Date?
)
