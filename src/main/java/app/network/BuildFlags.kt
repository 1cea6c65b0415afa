/*
 * Exposes build configuration switches as static fields for Java callers, and prints and logs the
 * build flavor name.
 */
package app.network

import logging.Logger

object BuildFlags {

    @JvmField
    val DEBUG = BuildConfig.DEBUG
    @JvmField
    val LOGGING = BuildConfig.LOGGING
    @JvmField
    val casCheckDisabled = BuildConfig.CAS_CHECK_DISABLED

    @JvmStatic
    fun logFlavorName() {
        println("my_debug: Flavor Name: '${BuildConfig.FLAVOR_NAME}'")
        Logger.log("Flavor Name: '${BuildConfig.FLAVOR_NAME}'")
    }
}
