/*
 * Gson model holding version, duid, ip and geo strings, each read from the JSON key of the same
 * name.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class Application(
        @SerializedName("version") val version: String,
        @SerializedName("duid") val duid: String,
        @SerializedName("ip") val ip: String,
        @SerializedName("geo") val geo: String
)
