/*
 * Gson-mapped record pairing an age value with its id, title and autoplay flag.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Age(
        @SerializedName("age")
        val age: Int,
        @SerializedName("autoplay")
        val autoplay: Boolean,
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String
)
