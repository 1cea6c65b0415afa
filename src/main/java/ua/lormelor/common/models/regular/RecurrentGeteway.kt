/*
 * Pairs a gateway's id with its title; both are declared as non-null strings.
 */
package ua.lormelor.common.models.regular

import com.google.gson.annotations.SerializedName

data class RecurrentGeteway(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String
)
