package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The collections of the home page's cinema tab.
 */
data class MainCollections(
        @SerializedName("collections")
        val collections: List<Collection>
)
