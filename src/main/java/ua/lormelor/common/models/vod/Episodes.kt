package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The episode list of a season.
 */
data class Episodes(
        @SerializedName("list")
        val list: List<Episode>
)
