package ua.lormelor.common.models.regular

import com.google.gson.annotations.SerializedName
import ua.lormelor.common.models.PaymentCard

/**
 * The user's recurrent subscription: its gateway, the mask of the card it charges and the cards
 * of that gateway.
 */
data class RecurrentData(
        @SerializedName("gateway") val gateway: String,
        @SerializedName("main_card") val mainCard: String?,
        @SerializedName("cards") var cards: List<PaymentCard>
)
