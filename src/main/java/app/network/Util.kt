/*
 * Gathers helpers for Gson serialisation, whole-day differences between instants, and running a
 * Retrofit call into a ResponseResult that holds the body, a parsed API error or the caught
 * exception.
 */
package app.network

import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.TimeUnit
import logging.Logger
import api.ApiErrors
import retrofit2.Response
import ua.lormelor.common.models.APIError

object Util {
    @JvmStatic
    fun <T> toJson(data: T): String {
        return Gson().toJson(data)
    }

    @JvmStatic
    fun daysBetween(startDate: Date, endDate: Date): Int {
        // Whole days are truncated toward zero: 36 hours gives 1, and an end before the start
        // gives a negative count.
        val diff = endDate.time - startDate.time
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
    }

    fun daysBetweenMillis(startMillis: Long, endMillis: Long): Int {
        val diff = endMillis - startMillis
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
    }

    suspend fun <T> makeRequest(block: suspend () -> Response<T>): ResponseResult<T> {
        Logger.log("makeResponse ${Thread.currentThread().name}")
        try {
            val response = block()
            return parseResponse(response)
        } catch (e: Exception) {
            Logger.error(e, "makeResponse")
            return ResponseResult(null, null, e)
        }
    }

    fun <T> parseResponse(response: Response<T>): ResponseResult<T> {
        // A successful status may still carry a null body, which passes through as null data with
        // no error.
        return if (response.isSuccessful) {
            Logger.log("parseResponse isSuccessful, body ${toJson(response.body())}")
            ResponseResult(response.body(), null)
        } else {
            val error: APIError? = ApiErrors.parseError(response)
            Logger.log("parseResponse apiError $error")
            ResponseResult(null, error)
        }
    }
}
