/*
 * Gson-mapped list payload: bundle types under types and bundles under data.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundles(
    @SerializedName("types")
    val types: List<PaymentBundleType>,
    @SerializedName("data")
    val data: List<PaymentBundle>
)
