/*
 * Gson shape of the speed-test server list; data may be null.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class SpeedtestResponse(
        @SerializedName("data") val data: List<Speedtest>?
)
