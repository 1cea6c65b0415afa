/*
 * Gson-mapped result of a bundle request: invoice id, completion flag, texts and an expiry time.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * How expired_at text becomes a Date depends on the Gson instance's date settings.
 */
data class PaymentBundleResponse(
    @SerializedName("invoice_id")
    val invoiceId: Int,
    @SerializedName("is_completed")
    val isCompleted: Boolean,
    @SerializedName("type")
    val type: String,
    @SerializedName("summary")
    val summary: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("expired_at")
    val expiredAt: Date
)
