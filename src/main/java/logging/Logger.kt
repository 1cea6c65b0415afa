/*
 * Each method either runs its message through format or passes it straight to android.util.Log. d
 * and debug, and e and error, make the same calls under two names. The top-level helpers forward
 * to log or debug.
 */
package logging

import android.util.Log

/**
 * The app's one logger, written to android.util.Log under the tag "Lormelor". Messages with
 * arguments are String.format patterns, e.g. Logger.d("onResume: key %s", pageKey).
 */
object Logger {

    private const val TAG = "Lormelor"

    private fun format(message: String?, args: Array<out Any?>): String {
        if (message == null) return "null"
        // Without arguments the message is logged unchanged, even if it contains %. With
        // arguments, a pattern that does not match them makes String.format throw.
        return if (args.isEmpty()) message else String.format(message, *args)
    }

    @JvmStatic
    fun log(message: String?, vararg args: Any?) {
        Log.i(TAG, format(message, args))
    }

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    @JvmStatic
    fun d(message: String?, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    @JvmStatic
    fun error(message: String?, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }

    @JvmStatic
    fun error(t: Throwable?, message: String?) {
        Log.e(TAG, message ?: "null", t)
    }

    @JvmStatic
    fun e(message: String?, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }

    @JvmStatic
    fun e(t: Throwable?, message: String?) {
        Log.e(TAG, message ?: "null", t)
    }

    /** A failed request (Retrofit onFailure and the like). */
    @JvmStatic
    fun failure(t: Throwable?, message: String?) {
        Log.w(TAG, message ?: "null", t)
    }

    @JvmStatic
    fun logException(t: Throwable?) {
        // A throwable with no message, or a null one, is logged under "exception"; Log.e still
        // appends the stack trace when one is given.
        Log.e(TAG, t?.message ?: "exception", t)
    }
}

fun logAny(message: Any?) {
    // A null message logs the text "null", since toString on a null Any? gives that.
    Logger.log(message.toString())
}

fun logDebug(message: String) {
    Logger.debug(message)
}

fun String.logger() {
    Logger.log(this)
}
