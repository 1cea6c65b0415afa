package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The user as the VOD server knows it (part of the configuration).
 */
data class User(
        @SerializedName("id")
        val id: Long
)
