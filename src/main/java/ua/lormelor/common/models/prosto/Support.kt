package ua.lormelor.common.models.prosto

import com.google.gson.annotations.SerializedName

/**
 * The ISP's support links and contacts, shown in the settings and used for support e-mail.
 */
data class Support(
        @SerializedName("site") val site: String?,
        @SerializedName("facebook") val facebook: String?,
        @SerializedName("contacts") val contacts: List<SupportContact>?
)
