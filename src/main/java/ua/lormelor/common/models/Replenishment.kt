package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * A balance top-up through a gateway; amount is in hundredths.
 */
data class Replenishment(
        @SerializedName("gateway") val gateway: String,
        @SerializedName("amount") val amount: Int
)
