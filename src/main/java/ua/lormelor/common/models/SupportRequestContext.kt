package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * Where the error happened (module and route) and the error message with its code.
 */
data class SupportRequestContext(
        @SerializedName("place") val place: String,
        @SerializedName("error") val error: String
)
