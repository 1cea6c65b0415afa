package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * Envelope of every VOD answer: code is the server's own status (200 means success) and data is
 * the payload of type T.
 */
data class VodResponse<T>(
        @SerializedName("code")
        val code: Int,
        @SerializedName("data")
        val data: T
)
