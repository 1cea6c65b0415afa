/*
 * Holds a request outcome: body data, a parsed API error, or a caught exception.
 */
package app.network

import ua.lormelor.common.models.APIError

data class ResponseResult<T>(val data: T?,
                             val apiError: APIError?,
                             val e: Exception? = null)
