package api

/** Status checks in property form for Kotlin callers (e.g. `response.code().isUnauthorized`). */
val Int.isUnauthorized: Boolean
    get() = ApiErrors.isUnauthorized(this)

val Int.isDeviceLimit: Boolean
    get() = ApiErrors.isDeviceLimitReached(this)
