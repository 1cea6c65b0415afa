/*
 * Gson-mapped description of one purchasable bundle, nesting its content, cost, status and action
 * objects under matching JSON keys.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName

/**
 * Only action is nullable, so a bundle may arrive without one.
 */
data class PaymentBundle(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("content")
    val content: PaymentBundleContent,
    @SerializedName("cost")
    val cost: PaymentBundleCost,
    @SerializedName("status")
    val status: PaymentBundleStatus,
    @SerializedName("action")
    val action: PaymentBundleAction?
)
