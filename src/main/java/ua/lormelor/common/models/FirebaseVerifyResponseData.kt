package ua.lormelor.common.models

import k9.c_2

/**
 * Verified is typed as a String, not a Boolean.
 */
data class FirebaseVerifyResponseData(
        @c_2("verified") val verified: String
)
