package ua.lormelor.common.models

import k9.c_2

/**
 * Every field is a non-null String, with none optional.
 */
data class Application(
        @c_2("version") val version: String,
        @c_2("duid") val duid: String,
        @c_2("ip") val ip: String,
        @c_2("geo") val geo: String
)
