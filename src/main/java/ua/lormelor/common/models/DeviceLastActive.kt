/*
 * Gson model of a device's last activity, with utc as a Long and date_diff, model, os, platform,
 * ip and uuid as strings.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class DeviceLastActive(
        @SerializedName("utc") val utc: Long,
        @SerializedName("date_diff") val dateDiff: String,
        @SerializedName("model") val model: String,
        @SerializedName("os") val os: String,
        @SerializedName("platform") val platform: String,
        @SerializedName("ip") val ip: String,
        @SerializedName("uuid") val uuid: String
)
