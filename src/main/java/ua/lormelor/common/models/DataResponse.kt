/*
 * Generic Gson envelope exposing whatever payload sits under the JSON "data" key.
 */
package ua.lormelor.common.models

import com.google.gson.annotations.SerializedName

data class DataResponse<T>(
        @SerializedName("data") val data: T
)
