package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * A VOD section of the drawer. categories are its tabs, collections its rows; digest is filled
 * in from the module's digest (GET digest?id).
 */
data class Module(
        @SerializedName("id")
        val id: Int,
        @SerializedName("slug")
        val slug: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("digest")
        var digest: List<Video>?,
        @SerializedName("categories")
        val categories: List<Collection>?,
        @SerializedName("collections")
        val collections: List<Collection>?
) {

    /**
     * Title-only module: id -1 and slug copies the title, like Collection(title).
     */
    constructor(title: String) : this(-1, title, title, null, null, null)
}
