package ua.lormelor.common.models

import k9.c_2

/**
 * Ttl is a Long next to a required verification payload.
 */
data class FirebaseVerifyResponse(
        @c_2("ttl") val ttl: Long,
        @c_2("data") val data: FirebaseVerifyResponseData
)
