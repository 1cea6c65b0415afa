/*
 * Loads one module together with its digest video list. When caching is on, it first reads both
 * from the database cache, then falls back to network calls made through State.make. Cached JSON
 * is parsed with Gson, and fresh results are written back with an expiry derived from
 * VodProvider.cacheDuration. If the module is cached but its digest is not, only the digest is
 * fetched; if the module is missing, both are fetched again. The outcome reaches the caller as a
 * single State emitted into the given collector.
 */
package vod.provider

import app.network.State
import ua.lormelor.common.cache.CacheEntity as CacheEntry
import ua.lormelor.common.cache.DatabaseHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import ua.lormelor.common.models.vod.Digest
import ua.lormelor.common.models.vod.Module

internal class ModuleDigestLoader(
    private val moduleId: Int,
    private val cached: Boolean
) {
    suspend fun collect(collector: FlowCollector<State<Module>>) {
        val moduleCacheKey = "module_$moduleId"
        val digestCacheKey = "digest_$moduleId"

        var module: Module? = null
        var digest: Digest? = null

        // Module lookup: an expired entry is deleted, so this call and later ones refetch instead
        // of reading stale data.
        if (cached) {
            val fullKey = DatabaseHolder.key(moduleCacheKey)
            Logger.log("get $fullKey")
            val entry = DatabaseHolder.dao()!!.getCache(fullKey)
            if (entry != null) {
                // A non-positive expiry means the entry never expires
                if (entry.deathTime <= 0 || System.currentTimeMillis() <= entry.deathTime) {
                    module = Gson().fromJson(entry.data, object : TypeToken<Module>() {}.type)
                } else {
                    DatabaseHolder.dao()!!.deleteCache(fullKey)
                }
            }
        }

        // The digest lookup mirrors the module lookup, but a cached digest alone does not skip the
        // network, because the final branch refetches both.
        if (cached) {
            val fullKey = DatabaseHolder.key(digestCacheKey)
            Logger.log("get $fullKey")
            val entry = DatabaseHolder.dao()!!.getCache(fullKey)
            if (entry != null) {
                if (entry.deathTime <= 0 || System.currentTimeMillis() <= entry.deathTime) {
                    digest = Gson().fromJson(entry.data, object : TypeToken<Digest>() {}.type)
                } else {
                    DatabaseHolder.dao()!!.deleteCache(fullKey)
                }
            }
        }

        // Both are cached: the digest's video list is copied into the module and no request is
        // made.
        if (module != null && digest != null) {
            module.digest = digest.video.list
            collector.emit(State.success(module))
        } else if (module != null) {
            // Only the module is cached, so only the digest is fetched. If that fails, the module
            // is still emitted with whatever digest it was deserialized with, and the module entry
            // is not rewritten.
            val digestState = State.make(DigestStateCall(moduleId))

            if (digestState is State.Success) {
                module.digest = digestState.data.video.list
                // Tags the digest with its module id before it is serialized into the cache.
                digestState.data.moduleId = moduleId
                val digestCache = digestState.data
                val duration = VodProvider.cacheDuration
                val key = DatabaseHolder.key(digestCacheKey)
                Logger.log("set $key, liveDuration $duration")
                val data = Gson().toJson(digestCache)
                // Duration counts seconds: 600 gives now plus 600000 ms, while a negative duration
                // stores -1, which the reads above treat as never expiring.
                val expiresAt = if (duration < 0) -1 else System.currentTimeMillis() + 1000 * duration
                DatabaseHolder.dao()!!.insertCache(CacheEntry(key, data, expiresAt))
            }

            collector.emit(State.success(module))
        } else {
            val state = State.make(ModuleStateCall(moduleId))
            if (state is State.Success) {
                module = state.data
                val digestState = State.make(DigestStateCall(moduleId))

                if (digestState is State.Success) {
                    module.digest = digestState.data.video.list
                    digestState.data.moduleId = moduleId
                    val digestCache = digestState.data
                    val duration = VodProvider.cacheDuration
                    val key = DatabaseHolder.key(digestCacheKey)
                    Logger.log("set $key, liveDuration $duration")
                    val data = Gson().toJson(digestCache)
                    val expiresAt = if (duration < 0) -1 else System.currentTimeMillis() + 1000 * duration
                    DatabaseHolder.dao()!!.insertCache(CacheEntry(key, data, expiresAt))
                }

                // The module is cached even if the digest fetch failed, so a later call takes the
                // module-only branch.
                val duration = VodProvider.cacheDuration
                val cacheKey = DatabaseHolder.key(moduleCacheKey)
                Logger.log("set $cacheKey, liveDuration $duration")
                val data = Gson().toJson(module)
                val expiresAt = if (duration < 0) -1 else System.currentTimeMillis() + 1000 * duration
                DatabaseHolder.dao()!!.insertCache(CacheEntry(cacheKey, data, expiresAt))

                collector.emit(State.success(module))
            } else if (state is State.Error) {
                collector.emit(state)
            }
        }
    }
}
