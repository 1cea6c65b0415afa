package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The filter values a category offers. A null list hides that filter; typhlo and sign are
 * offered whenever they are present.
 */
data class FilterAvailable(
        @SerializedName("genre")
        val genre: List<FilterOption>?,
        @SerializedName("country")
        val country: List<FilterOption>?,
        @SerializedName("year")
        val year: List<Int>?,
        @SerializedName("audio")
        val audio: List<FilterOption>?,
        @SerializedName("subtitle")
        val subtitle: List<FilterOption>?,
        @SerializedName("typhlo")
        val typhlo: Boolean?,
        @SerializedName("sign")
        val sign: Boolean?,
        @SerializedName("sorting")
        val sorting: FilterSorting?
)
