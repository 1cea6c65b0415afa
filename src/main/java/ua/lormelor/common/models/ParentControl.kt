package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * Ids of the channels the user has put under parental control.
 */
data class ParentControl(
        @SerializedName("channels") val channels: List<Int>
)
