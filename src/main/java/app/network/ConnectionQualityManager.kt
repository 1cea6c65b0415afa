/*
 * Probes network reachability by timing connection setup to the first two configured URLs, one
 * after another. checkHasConnection cancels the running probe, starts a new one under a shared job
 * on the default dispatcher, and reports the result on the main thread. Any positive timing counts
 * as connected.
 */
package app.network

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ConnectionQualityManager {

    /**
     * Shared by all checks and replaced on every checkHasConnection call, so cancelling it affects
     * only the current check.
     */
    private var job = Job()

    interface ConnectionCallback {
        fun onConnectionChecked(isConnected: Boolean)
    }

    @JvmStatic
    fun cancelCheck() {
        job.cancel()
    }

    @JvmStatic
    fun checkHasConnection(listener: ConnectionCallback?) {
        Logger.log("checkHasConnection")
        // A cancelled Job cannot run new children, so a fresh one is created after cancelling the
        // old probe.
        job.cancel()
        job = Job()
        CoroutineScope(Dispatchers.Default + job).launch {
            val isConnected = hasConnection()
            Logger.log("hasConnection $isConnected")

            // withContext checks for cancellation, so a superseded check stops here instead of
            // calling its listener; a null listener means the result is only logged.
            withContext(Dispatchers.Main) { listener?.onConnectionChecked(isConnected) }
        }
    }

    suspend fun hasConnection() : Boolean {
        val time1 = checkConnectionWith(BuildConfig.CONNECTION_CHECK_URLS[0])
        val time2 = checkConnectionWith(BuildConfig.CONNECTION_CHECK_URLS[1])

        var timeSum = 0L
        var count = 0
        if (time1 > 0) {
            timeSum += time1
            count++
        }
        if (time2 > 0) {
            timeSum += time2
            count++
        }
        // For example, times 120 and -1 give sum 120, count 1 and average 120, so connected. If
        // both fail, the sum is 0 and count is forced to 1 to avoid dividing by zero, so not
        // connected.
        if (count == 0) count = 1

        val timeAverage = timeSum / count
        val isConnected = timeAverage > 0

        return isConnected
    }

    private fun checkConnectionWith(url: String): Long {
        try {
            //Create a URL object using the defined URL
            val amzn = URL(url)
            //Create a Connection Object by calling the openConnection method on the URL Object
            val urlConn = amzn.openConnection() as HttpURLConnection
            //To get performance parameters: Set Start time before sending request
            val startTime = System.currentTimeMillis()
            urlConn.setRequestProperty("User-Agent", "Android")
            urlConn.setRequestProperty("Connection", "close")
            urlConn.connectTimeout = 10 * 1000
            urlConn.connect()
            Logger.log("time " + (System.currentTimeMillis() - startTime))
            //Set end time when the connection responds; Calculate by taking difference between end and start
            val endTime = System.currentTimeMillis()
            //Calculate response time
            val responseTime = endTime - startTime
            urlConn.disconnect()
            return responseTime.also {
                Logger.log("checkConnectionWith $url, time $responseTime")
            }
        } catch (e : CancellationException) {
            Logger.log("checkConnectionWith $url, CE " + e)
            return 0L
        } catch (e: Exception) {
            Logger.log("checkConnectionWith $url, E " + e)
        }
        return -1L
    }
}
