/*
 * Function wrapper whose invoke simply forwards to the wrapped callback.
 */
package vod.player

private class RefreshCallback(private val callback: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        callback()
    }
}
