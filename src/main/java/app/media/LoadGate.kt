/*
 * Singleton holding one named GlobalLatch and a private CountDownLatch. startGlobal starts the
 * global latch only if it is not already started and prints any exception. restart cancels the
 * global latch and then replaces the private latch.
 */
package app.media

import java.util.Timer
import java.util.concurrent.CountDownLatch
import sync.GlobalLatch

object LoadGate {

    @JvmField
    val global = GlobalLatch("GLOBAL")

    private var latch: CountDownLatch?=null

    private val timer: Timer = Timer()

    @JvmStatic
    fun startGlobal() {
        try {
            if (!global.isStarted()) {
                global.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun restart(){
        cancelGlobal()
        newLatch()
    }

    @JvmStatic
    fun cancelGlobal() {
        global.cancel()
    }

    @JvmStatic
    fun newLatch() {
        // Each replacement counts one higher than the previous latch's remaining count. For
        // example, a remaining count of 2 gives a new latch of 3.
        latch = if (latch == null) {
            CountDownLatch(1)
        } else {
            CountDownLatch(latch!!.count.toInt() + 1)
        }
    }
}
