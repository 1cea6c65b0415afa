package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

/**
 * A support contact; type is "email" or "phone".
 */
data class SupportContact(
        @SerializedName("type") val type: String,
        @SerializedName("value") val value: String
)
