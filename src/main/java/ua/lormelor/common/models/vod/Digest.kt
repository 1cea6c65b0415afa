package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * The featured videos of a module; moduleId is stamped on before the digest is cached.
 */
data class Digest(
        @SerializedName("video")
        val video: Videos,
        @SerializedName("module_id")
        var moduleId: Int
)
