package ua.lormelor.common.models.vod

import com.google.gson.annotations.SerializedName

/**
 * What to play for a video, episode or trailer: stream is the main (HLS) address, bitrates the
 * fixed-quality alternatives, duration in seconds. preview is the address of the scrub
 * thumbnails; method names the delivery ("hls" or null are played).
 */
data class Stream(
        @SerializedName("id")
        val id: Long,
        @SerializedName("stream")
        val stream: String,
        @SerializedName("duration")
        val duration: Long,
        @SerializedName("method")
        val method: String?,
        @SerializedName("preview")
        val preview: String?,
        @SerializedName("bitrates")
        val bitrates: List<Bitrate>?,
        @SerializedName("audios")
        val audios: List<Audio>?,
        @SerializedName("subtitles")
        val subtitles: List<Subtitle>?
)
