package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The people found by a search.
 */
data class Peoples(
        @SerializedName("list")
        val list: List<People>
)
