package ua.lormelor.common.models.vod.download

/**
 * Storage state for the download settings: used and size of the device storage, appUsed taken
 * by downloaded videos, all in Gb.
 */
data class StorageInfo(
        val used: Int,
        val size: Int,
        val appUsed: Float
)
