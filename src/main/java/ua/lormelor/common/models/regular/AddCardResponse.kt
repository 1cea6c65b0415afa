package ua.lormelor.common.models.regular

import com.google.gson.annotations.SerializedName

/**
 * The answer to adding a card: type "redirect" sends the user to the redirect page.
 */
data class AddCardResponse(
        @SerializedName("type") val type: String,
        @SerializedName("redirect") val redirect: String?
)
