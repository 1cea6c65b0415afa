/*
 * Models a request outcome as success with data, error with code and message, or loading. make
 * runs a Retrofit call that returns a VodResponse envelope. It maps an HTTP success with envelope
 * code 200 and non-null data to Success carrying any device-rotten header, and every other
 * response to Error. A cancelled call yields null instead of a state.
 */
package app.network

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import org.json.JSONObject
import retrofit2.Response
import ua.lormelor.common.models.vod.VodResponse

sealed class State<out T> {

    /**
     * add receives the DeviceRotted value from make, or null when the header is absent.
     */
    data class Success<T>(val data: T, val add: Any? = null) : State<T>()
    data class Error(
        val code: Int,
        val message: String,
        private var wasHandled: Boolean = false,
        val data: Any? = null,
        val route: String? = null
    ) : State<Nothing>()
    data class Loading(val loading: Boolean) : State<Nothing>()

    fun getTimestamp(): T? {
        if (this is Success<T>) {
            return data
        }
        return null
    }

    val isLoading get() = if (this is Loading) loading else false

    data class DeviceRotted(val timestamp: String)

    companion object {

        fun <T> success(data: T) = Success(data)

        fun error(code: Int, message: String) =
            Error(code, message)

        fun emptyError() = Error(0, "")

        fun errorWithData(code: Int, message: String, data: Any, route: String) =
            Error(code, message, false, data, route)

        fun errorWithRoute(code: Int, message: String, link: String) =
            Error(code, message, route = link)

        fun loading(loading: Boolean) = Loading(loading)

        /**
         * For example, {"message":"Bad","code":7} gives "Bad (7)"; non-JSON text or a missing key
         * gives an empty string.
         */
        private fun parseErrorMessage(message: String): String {
            return try {
                val json = JSONObject(message)
                json.getString("message") + " (" + json.getInt("code") + ")"
            } catch (e: Exception) {
                ""
            }
        }

        suspend fun <T> make(block: suspend () -> Response<VodResponse<T?>?>): State<T>? {
            return try {
                val slResponse = block()

                val slDeviceRotted = slResponse.headers()["x-device-rotten-at"]
                val deviceRotted = if (slDeviceRotted != null) DeviceRotted(slDeviceRotted) else null

                // A 2xx status with a body can still fail: the envelope's own code must be 200,
                // and data must be non-null or the result is Error(-1, "NULL data").
                if (slResponse.isSuccessful && slResponse.body() != null) {
                    val slData = slResponse.body()
                    if (slData?.code == 200) {
                        if (slData.data != null) Success(slData.data, deviceRotted) else error(-1, "NULL data")
                    } else {
                        // Retrofit gives no error body for a successful HTTP response, so this
                        // normally uses the status message, while the code comes from the
                        // envelope.
                        val errorMessage = if (slResponse.errorBody() != null) {
                            parseErrorMessage(slResponse.errorBody()!!.string())
                        } else {
                            slResponse.message()
                        }
                        error(slData?.code ?: -1, errorMessage)
                    }
                } else {
                    // Reached on a non-2xx status or an empty body; the error body is read only
                    // once, since string() consumes it.
                    val errorMessage = if (slResponse.errorBody() != null) {
                        parseErrorMessage(slResponse.errorBody()!!.string())
                    } else {
                        slResponse.message()
                    }
                    error(slResponse.code(), errorMessage)
                }

            } catch (ce: CancellationException) {
                // a cancelled request yields no state
                null
            } catch (ce: SocketTimeoutException) {
                // Timeouts map to code 0, distinct from the -1 used for other failures.
                error(0, "timeout")
            } catch (e: Exception) {
                error(-1, "Unknown error")
            }
        }
    }
}
