package sync

import logging.Logger

/**
 * A named gate that is either started or not: start opens it, cancel closes it again. Starting an
 * already started gate is an error.
 */
class GlobalLatch(val name: String) {

    @Volatile
    private var started = false

    fun isStarted(): Boolean = started

    @Synchronized
    fun start() {
        check(!started) { "$name already started" }
        started = true
        Logger.log("latch %s started", name)
    }

    @Synchronized
    fun cancel() {
        started = false
        Logger.log("latch %s cancelled", name)
    }
}
