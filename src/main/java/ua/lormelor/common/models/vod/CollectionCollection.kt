/*
 * Gson-mapped entry listed under Collection.collections, carrying backdrop, type and ttl, with
 * count kept as a String rather than a number.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class CollectionCollection(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("slug")
        val slug: String,
        @SerializedName("backdrop")
        val backdrop: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("count")
        val count: String,
        @SerializedName("ttl")
        val ttl: Long
)
