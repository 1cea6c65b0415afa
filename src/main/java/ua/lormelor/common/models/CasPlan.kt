/*
 * Gson model pairing an integer plan id with its name.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class CasPlan(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String
)
