/*
 * Gson model of one device: uuid, name, whether it is the current one, and optional last-activity
 * details.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class Device(
        @SerializedName("uuid") val uuid: String,
        @SerializedName("name") val name: String,
        @SerializedName("is_current") val isCurrent: Boolean,
        @SerializedName("last_active") val lastActive: DeviceLastActive?
)
