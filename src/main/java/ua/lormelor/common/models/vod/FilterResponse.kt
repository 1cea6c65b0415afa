package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * Filters per category and per collection.
 */
data class FilterResponse(
        @SerializedName("categories")
        val categories: List<FilterCategory>,
        @SerializedName("collections")
        val collections: List<FilterCategory>
)
