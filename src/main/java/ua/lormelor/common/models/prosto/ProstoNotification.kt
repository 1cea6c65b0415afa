package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

/**
 * One server notification. header and body may hold "\n" as literal backslash-n; timeout is the
 * number of seconds before the dialog can be closed.
 */
data class ProstoNotification(
        @SerializedName("image") val image: String?,
        @SerializedName("header") val header: String,
        @SerializedName("body") val body: String,
        @SerializedName("action") val action: ProstoNotificationAction?,
        @SerializedName("timeout") val timeout: Int
)
