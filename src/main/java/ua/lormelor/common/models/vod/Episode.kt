package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * One episode of a season. seasonId and seasonTitle are filled in from the season the episode
 * was loaded with; watched is in seconds.
 */
data class Episode(
        @SerializedName("id")
        val id: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("image")
        val image: Image,
        @SerializedName("season_id")
        var seasonId: Long?,
        @SerializedName("season_title")
        var seasonTitle: String?,
        @SerializedName("should_continue")
        val shouldContinue: Boolean?,
        @SerializedName("watched")
        val watched: Int?
)
