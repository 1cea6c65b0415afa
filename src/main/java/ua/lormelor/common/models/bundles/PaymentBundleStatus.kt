/*
 * Gson-mapped bundle status as a title plus a longer description.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleStatus(
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String
)
