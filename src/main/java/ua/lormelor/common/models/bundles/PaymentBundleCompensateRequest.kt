/*
 * Gson-serialized body carrying one gateway string under the key gateway.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

data class PaymentBundleCompensateRequest(
    @SerializedName("gateway")
    val gateway: String
)
