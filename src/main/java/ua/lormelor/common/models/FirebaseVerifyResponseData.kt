/*
 * Gson model whose verified value arrives as a string, not a boolean.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class FirebaseVerifyResponseData(
        @SerializedName("verified") val verified: String
)
