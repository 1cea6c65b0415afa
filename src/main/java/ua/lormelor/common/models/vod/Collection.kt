/*
 * Gson-mapped collection whose videos, nested collection entries and ttl are nullable, with two
 * constructors for building instances without JSON.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Collection(
    @SerializedName("id")
    val id: Int,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("video")
    val videos: Videos?,
    @SerializedName("collections")
    val collections: List<CollectionCollection>?,
    @SerializedName("ttl")
    val ttl: Long?
) {

    companion object {
        const val COLLECTION_TYPE = "collection"
    }

    /**
     * Uses id -1, the title as slug too and an empty type, so isCollection() returns false.
     */
    constructor(title: String) : this(-1, title, title, "", null, null, null)

    /**
     * Same as above but keeps the given id.
     */
    constructor(id: Int, title: String) : this(id, title, title, "", null, null, null)

    fun isCollection(): Boolean = type == COLLECTION_TYPE
}
