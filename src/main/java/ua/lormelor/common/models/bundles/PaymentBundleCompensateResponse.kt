/*
 * Gson-mapped reply whose only field is an integer under data.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleCompensateResponse(
    @SerializedName("data")
    val data: Int
)
