/*
 * Gson-mapped pair of a numeric id and a message text.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleCancel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("message")
    val message: String
)
