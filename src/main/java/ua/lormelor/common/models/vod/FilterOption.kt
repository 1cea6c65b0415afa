package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * One choice of a filter or sort list: key is sent to the server, title is shown.
 */
data class FilterOption(
        @SerializedName("key")
        val key: String,
        @SerializedName("title")
        val title: String
)
