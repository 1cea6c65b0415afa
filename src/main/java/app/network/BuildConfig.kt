package app.network

/**
 * Build settings of this build. BASE_URL is the backend the network layer talks to, and
 * CONNECTION_CHECK_URLS are the hosts ConnectionQualityManager probes; both point at this machine.
 */
object BuildConfig {
    const val DEBUG = false
    const val LOGGING = false
    const val FLAVOR_NAME = "mobile"
    const val CAS_CHECK_DISABLED = false
    const val BASE_URL = "http://127.0.0.1:8080/"

    @JvmField
    val CONNECTION_CHECK_URLS = arrayOf("http://127.0.0.1:8080/", "http://localhost:8080/")
}
