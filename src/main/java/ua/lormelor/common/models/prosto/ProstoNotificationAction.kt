package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

/**
 * The button of a notification: its title and the link it opens.
 */
data class ProstoNotificationAction(
        @SerializedName("title") val title: String?,
        @SerializedName("link") val link: String?
)
