package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

/**
 * The settings' notification counter: how many server notifications the user has not read yet.
 */
data class Notifications(
        @SerializedName("unread") val unread: Int
)
