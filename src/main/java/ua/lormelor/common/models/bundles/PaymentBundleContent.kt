/*
 * Gson-mapped bundle description with the ids of its channels.
 */
package ua.lormelor.common.models.bundles

import com.google.gson.annotations.SerializedName
import ua.lormelor.common.models.Channel

data class PaymentBundleContent(
    @SerializedName("description")
    val description: String,
    @SerializedName("channels_id")
    val channelsIds: List<Int>
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and copy starts it empty.
     */
    var channels = listOf<Channel>()
}
