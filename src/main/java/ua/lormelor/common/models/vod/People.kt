package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * A person of a video (actor, director...). type matches PersonType.type. original, story and
 * videos come with the person's own page (GET people?id) and are absent in lists.
 */
data class People(
        @SerializedName("id")
        val id: Long,
        @SerializedName("name")
        val name: String,
        @SerializedName("photo")
        val photo: Image,
        @SerializedName("type")
        val type: String,
        @SerializedName("original")
        val original: String?,
        @SerializedName("story")
        val story: String?,
        @SerializedName("video")
        val videos: Videos?
)
