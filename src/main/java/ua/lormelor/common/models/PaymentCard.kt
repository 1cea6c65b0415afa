package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * A saved card of a payment gateway. mask is the masked card number; subscription is true for the
 * card the recurrent payment charges.
 */
data class PaymentCard(
        @SerializedName("id") val id: Int,
        @SerializedName("mask") val mask: String,
        @SerializedName("subscription") val subscription: Boolean,
        @SerializedName("expired") val isExpired: Boolean
)
