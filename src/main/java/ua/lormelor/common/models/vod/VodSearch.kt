package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * Search results: videos, recorded programmes and people, each section possibly absent.
 */
data class VodSearch(
        @SerializedName("videos")
        val videos: Videos?,
        @SerializedName("catchup")
        val catchup: Videos?,
        @SerializedName("peoples")
        val peoples: Peoples?
)
