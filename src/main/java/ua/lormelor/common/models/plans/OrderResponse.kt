package ua.lormelor.common.models.plans

import com.google.gson.annotations.SerializedName

/**
 * Answer to an order: orderId of the created order; header and message when the server reports
 * the order as already done instead.
 */
data class OrderResponse(
        @SerializedName("order_id")
        val orderId: Int,
        @SerializedName("header")
        val header: String?,
        @SerializedName("message")
        val message: String?
)
