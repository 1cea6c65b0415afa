/*
 * Gson-mapped regular subscription record, binding JSON keys gateway, main_card and max_amount to
 * properties.
 */
package ua.lormelor.common.models.regular

import com.google.gson.annotations.SerializedName

data class RegularSubscription(
        @SerializedName("gateway")
        val gateway: String,
        @SerializedName("main_card")
        val mainCard: String,
        @SerializedName("max_amount")
        val maxAmount: Int
)
