package ua.lormelor.common.models

import k9.c_2

/**
 * Same id and name shape as CasPlan, but a separate type.
 */
data class ChannelBundle(
        @c_2("id") val id: Int,
        @c_2("name") val name: String
)
