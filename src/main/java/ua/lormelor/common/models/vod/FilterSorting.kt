package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The sort orders offered for a filter category.
 */
data class FilterSorting(
        @SerializedName("sort")
        val sort: List<FilterOption>?
)
