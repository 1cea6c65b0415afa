/*
 * Gson-mapped description of one audio track, binding snake_case JSON keys such as lang_code and
 * require_subtitles to camelCase properties.
 */
package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

data class Audio(
        @SerializedName("lang_code")
        val langCode: String,
        @SerializedName("name_original")
        val nameOriginal: String,
        @SerializedName("name_display")
        val nameDisplay: String,
        @SerializedName("require_subtitles")
        val requireSubtitles: Boolean,
        @SerializedName("is_active")
        val isActive: Boolean
)
