package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * A kind of person from the configuration; its order there is the order people are shown in.
 * title names one person, declination several.
 */
data class PersonType(
        @SerializedName("type")
        val type: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("declination")
        val declination: String
)
