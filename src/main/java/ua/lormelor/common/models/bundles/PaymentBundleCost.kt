/*
 * Gson-mapped cost holding only a title string for a bundle.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleCost(
    @SerializedName("title")
    val title: String
)
