package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * One page of videos: count is the size of this page, total the size of the whole list.
 */
data class Videos(
        @SerializedName("count")
        val count: Int,
        @SerializedName("list")
        val list: List<Video>,
        @SerializedName("total")
        val total: Int
)
