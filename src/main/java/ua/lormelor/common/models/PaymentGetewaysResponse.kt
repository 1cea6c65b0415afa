/*
 * Gson shape of the gateway list reply, read from "data".
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class PaymentGetewaysResponse(
        @SerializedName("data") val data: List<PaymentGeteway>
)
