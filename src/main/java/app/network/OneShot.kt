/*
 * Wraps a value that take returns only once, then null; peek never consumes it.
 */
package app.network

open class OneShot<T>(private val value: T) {

    private var consumed = false

    fun take(): T? = if (consumed) null else { consumed = true; value }

    fun peek(): T = value
}
