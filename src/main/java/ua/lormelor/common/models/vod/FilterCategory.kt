package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The filters of one category or collection (id 0 stands for all categories).
 */
data class FilterCategory(
        @SerializedName("id")
        val id: Int,
        @SerializedName("available")
        val available: FilterAvailable?
)
