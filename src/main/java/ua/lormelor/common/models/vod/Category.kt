/*
 * Gson-mapped category record whose JSON key video is read into the videos property of type
 * Videos.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("id")
        val id: Int,
        @SerializedName("slug")
        val slug: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("video")
        val videos: Videos
)
