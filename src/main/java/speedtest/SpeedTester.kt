/*
 * start spawns one background thread that runs the downloads one after another. Each run reports
 * onStarted, a stream of onProgress, then one final onProgress and onFinished, all posted to the
 * main looper. Speed is recomputed for each report from the bytes read and the time since the run
 * began, so it is an average over the run, not an instantaneous rate. A failed connection or read
 * is logged, and the run still ends with the final reports.
 */
package speedtest

import android.content.Context
import android.os.Handler
import logging.Logger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures download throughput from a test URI: reads the whole body (or for at most
 * MAX_DURATION_MS) and reports speed and progress to the listener on the main thread. start(uri,
 * count) downloads the URI count times in a row; count in the callbacks is the run number from 1.
 */
class SpeedTester(context: Context) {

    interface Listener {
        fun onStarted(count: Int, progressModel: ProgressModel)
        fun onProgress(count: Int, progressModel: ProgressModel)
        fun onFinished(count: Int, progressModel: ProgressModel)
    }

    private val handler = Handler(context.mainLooper)
    /**
     * This is read on the main thread when each posted report runs. A listener set after start
     * still gets later reports, and while it is null reports are dropped.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun start(uri: String, count: Int) {
        Thread {
            for (run in 1..count) {
                download(uri, run)
            }
        }.start()
    }

    private fun download(uri: String, run: Int) {
        val started = System.currentTimeMillis()
        var bytesRead = 0L
        var total = -1L
        notify(run, model(0L, started, 0f, total)) { l, m -> l.onStarted(run, m) }
        var connection: HttpURLConnection? = null
        try {
            connection = URL(uri).openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = CONNECT_TIMEOUT_MS
            connection.useCaches = false
            // contentLengthLong is -1 when the server sends no length, and progress then follows
            // elapsed time instead of bytes.
            total = connection.contentLengthLong
            connection.inputStream.use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    bytesRead += read
                    val elapsed = System.currentTimeMillis() - started
                    // The time limit is checked after the read is counted, so the final report
                    // includes those bytes. Example with no length: at 7500 ms, progress is 7500 *
                    // 100 / 15000 = 50f.
                    if (elapsed >= MAX_DURATION_MS) break
                    val progress = if (total > 0) bytesRead * 100f / total else elapsed * 100f / MAX_DURATION_MS
                    // The last report of a run is the only one with exactly 100f.
                    notify(run, model(bytesRead, started, progress.coerceAtMost(99.9f), total)) { l, m -> l.onProgress(run, m) }
                }
            }
        } catch (e: Exception) {
            Logger.error(e, "speed test download failed")
        } finally {
            connection?.disconnect()
        }
        val last = model(bytesRead, started, 100f, total)
        notify(run, last) { l, m -> l.onProgress(run, m) }
        notify(run, last) { l, m -> l.onFinished(run, m) }
    }

    private fun model(bytesRead: Long, started: Long, progress: Float, total: Long): ProgressModel {
        // Elapsed time is at least 1 ms, so the division never sees zero. Example: 1,000,000 bytes
        // in 2000 ms gives 1,000,000 * 8 * 1000 / 2000 = 4,000,000 bits per second, capped at
        // Int.MAX_VALUE.
        val elapsed = (System.currentTimeMillis() - started).coerceAtLeast(1L)
        val bitsPerSecond = bytesRead * 8L * 1000L / elapsed
        return ProgressModel(bitsPerSecond.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(), progress, bytesRead, total)
    }

    private fun notify(run: Int, model: ProgressModel, call: (Listener, ProgressModel) -> Unit) {
        handler.post { listener?.let { call(it, model) } }
    }

    companion object {
        private const val BUFFER_SIZE = 64 * 1024
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val MAX_DURATION_MS = 15_000L
    }
}
