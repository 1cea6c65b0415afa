package ua.lormelor.common.models

import k9.c_2

/**
 * LastActive is nullable, so callers must handle a device without activity.
 */
data class Device(
        @c_2("uuid") val uuid: String,
        @c_2("name") val name: String,
        @c_2("is_current") val isCurrent: Boolean,
        @c_2("last_active") val lastActive: DeviceLastActive?
)
