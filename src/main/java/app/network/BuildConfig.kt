package app.network

/**
 * Build settings of this build. BASE_URL is the backend the network layer talks to, and
 * CONNECTION_CHECK_URLS are the hosts ConnectionQualityManager probes: the base URL set at run time.
 */
object BuildConfig {
    const val DEBUG = false
    const val LOGGING = false
    const val FLAVOR_NAME = "mobile"
    const val CAS_CHECK_DISABLED = false
    const val BASE_URL = "http://127.0.0.1:8080/"

    /** The base-URL setting (ApiClient.getBaseUrl) and the same by the name localhost. */
    val CONNECTION_CHECK_URLS: Array<String>
        get() = api.ApiClient.getBaseUrl().let { arrayOf(it, it.replace("127.0.0.1", "localhost")) }
}
