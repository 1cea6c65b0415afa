package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * One subtitle track of a stream: src is the address of its SRT file.
 */
data class Subtitle(
        @SerializedName("src")
        val src: String,
        @SerializedName("name_display")
        val nameDisplay: String
)
