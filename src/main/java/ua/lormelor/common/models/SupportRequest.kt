package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * A message to support with the place and the error it is about.
 */
data class SupportRequest(
        @SerializedName("subject") val subject: String,
        @SerializedName("text") val text: String,
        @SerializedName("context") val context: SupportRequestContext,
        @SerializedName("contacts") val contacts: String
)
