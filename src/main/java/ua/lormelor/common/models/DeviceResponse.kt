/*
 * Gson envelope holding the device list found under the "data" key.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class DeviceResponse(
        @SerializedName("data") val data: List<Device>
)
