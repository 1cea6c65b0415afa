package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

/**
 * A speed-test server the backend lists: its title and the URI the test downloads from.
 */
data class Speedtest(
        @SerializedName("title") val title: String,
        @SerializedName("uri") val uri: String
)
