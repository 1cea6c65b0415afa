package ua.lormelor.common.models

import k9.c_2

/**
 * Generic wrapper: the caller picks T for the payload under "data".
 */
data class DataResponse<T>(
        @c_2("data") val data: T
)
