package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * Image addresses of a video, episode or person; either size may be absent.
 */
data class Image(
        @SerializedName("small")
        val small: String?,
        @SerializedName("fullscreen")
        val fullscreen: String?
)
