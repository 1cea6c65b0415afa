package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * A payment gateway for balance top-ups and bundles.
 */
data class PaymentGeteway(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String
)
