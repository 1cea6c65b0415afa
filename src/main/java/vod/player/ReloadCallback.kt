/*
 * Forwards each invocation to the wrapped callback without added behaviour.
 */
package vod.player

private class ReloadCallback(private val callback: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        callback()
    }
}
