package ua.lormelor.common.models

import k9.c_2

/**
 * Holds only an integer id and a display name.
 */
data class CasPlan(
        @c_2("id") val id: Int,
        @c_2("name") val name: String
)
