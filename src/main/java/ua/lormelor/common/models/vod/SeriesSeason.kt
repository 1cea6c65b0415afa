package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * A season of a serial. Inside a video only id and title are needed; the episodes come with the
 * season's own request (GET episodes?id).
 */
data class SeriesSeason(
        @SerializedName("id")
        val id: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("video")
        val videos: Episodes?
)
