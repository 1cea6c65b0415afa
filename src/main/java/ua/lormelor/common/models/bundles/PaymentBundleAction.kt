/*
 * Gson-mapped action attached to a bundle, with an enabled flag and display texts; type is a plain
 * string meant to match the constants below.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleAction(
    @SerializedName("type")
    val type: String,
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("message")
    val message: String
) {
    /**
     * Known values of type; since type is a String rather than an enum, any other value still
     * deserializes.
     */
    companion object {
        const val TYPE_SUBSCRIBE = "subscribe"
        const val TYPE_UNSUBSCRIBE = "unsubscribe"
        const val TYPE_PAYMENTS = "payments"
        const val TYPE_COMPENSATE = "compensate"
    }
}
