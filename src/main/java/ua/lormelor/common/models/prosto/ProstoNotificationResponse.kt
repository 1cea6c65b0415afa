/*
 * Wraps one notification under "data"; it is null when the answer holds none.
 */
package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

data class ProstoNotificationResponse(
        @SerializedName("data") val data: ProstoNotification?
)
