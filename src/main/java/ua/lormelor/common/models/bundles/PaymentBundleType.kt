/*
 * Gson-mapped bundle type pairing a name with a title text.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleType(
    @SerializedName("name")
    val name: String,
    @SerializedName("title")
    val title: String
)
