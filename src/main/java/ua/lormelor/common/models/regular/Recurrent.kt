package ua.lormelor.common.models.regular

import com.google.gson.annotations.SerializedName

/**
 * The recurrent-payment state. data is set while the user has a recurrent subscription; otherwise
 * the user picks one of the gateways.
 */
data class Recurrent(
        @SerializedName("data") val data: RecurrentData?,
        @SerializedName("gateways") val gateways: List<RecurrentGeteway?>?,
        @SerializedName("contract") val contract: List<Contract>?
) {
    /**
     * The gateways without null entries; empty when none came.
     */
    val filteredGeteways: List<RecurrentGeteway>
        get() = gateways?.filterNotNull() ?: emptyList()

    /**
     * A contract document; type is "html" or "pdf".
     */
    data class Contract(
            @SerializedName("type") val type: String,
            @SerializedName("url") val url: String
    )
}
