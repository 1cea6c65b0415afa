package ua.lormelor.common.models

/**
 * Cache key of one channel's guide for one day; from and to are the day bounds in seconds.
 */
data class ProgramsKey(
        val channelId: Int,
        val from: Long,
        val to: Long
)
