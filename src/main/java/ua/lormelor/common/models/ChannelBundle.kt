/*
 * Gson model with an integer id and a name, read from JSON.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class ChannelBundle(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String
)
