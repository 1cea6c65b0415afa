package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * VOD configuration: cache is the lifetime of cached answers in seconds, stats the interval of
 * the player's statistics in seconds.
 */
data class Configuration(
        @SerializedName("cache")
        val cache: Long,
        @SerializedName("stats")
        val stats: Int?,
        @SerializedName("user")
        val user: User?,
        @SerializedName("modules")
        val modules: List<Module>?,
        @SerializedName("categories")
        val categories: List<Category>?,
        @SerializedName("person_types")
        val personTypes: List<PersonType>?
)
