package ua.lormelor.common.models

import k9.c_2

/**
 * Utc is numeric time; dateDiff arrives already formatted as text.
 */
data class DeviceLastActive(
        @c_2("utc") val utc: Long,
        @c_2("date_diff") val dateDiff: String,
        @c_2("model") val model: String,
        @c_2("os") val os: String,
        @c_2("platform") val platform: String,
        @c_2("ip") val ip: String,
        @c_2("uuid") val uuid: String
)
