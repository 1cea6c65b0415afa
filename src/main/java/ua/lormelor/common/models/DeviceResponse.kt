package ua.lormelor.common.models

import k9.c_2

/**
 * Device list is non-null; an empty list means no devices.
 */
data class DeviceResponse(
        @c_2("data") val data: List<Device>
)
