package speedtest

/**
 * One report of a running download: speed in bits per second over the bytes read so far, and the
 * progress in percent (100f only in the last report of a run).
 */
data class ProgressModel(
        val speed: Int,
        val progress: Float,
        val bytesRead: Long,
        val totalBytes: Long
)
