/*
 * Central singleton for the video catalogue. It fetches data through ApiClient and keeps
 * Gson-serialised copies in the DatabaseHolder cache. updateConfig loads the configuration on IO
 * coroutines and retries failures that are not client errors; setConfigState then caches it, takes
 * cacheDuration and user from it, and publishes it on the main thread. Most read methods try
 * readCache first, run the request inside State.make, and store a success with writeCache.
 * Favourite and rating calls rewrite or drop the cached copy keyed by buildVideoKey, so later
 * reads reflect the change.
 */
package vod.provider

import ua.lormelor.common.models.vod.Collection
import ua.lormelor.common.models.vod.CollectionCollection
import ua.lormelor.common.models.vod.Configuration
import ua.lormelor.common.models.vod.FilterResponse
import ua.lormelor.common.models.vod.Module
import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.Stream
import ua.lormelor.common.models.vod.User
import ua.lormelor.common.models.vod.Video
import ua.lormelor.common.models.vod.VodSearch
import android.content.Context
import app.network.State
import ua.lormelor.common.cache.CacheEntity
import ua.lormelor.common.cache.DatabaseHolder
import logging.Logger
import api.ApiClient
import api.ApiErrors
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VodProvider {

    /**
     * Only the collection cache key uses this here, as "ps20". It is not passed to the collection
     * request, so changing it only separates cache entries.
     */
    val PAGE_SIZE = 20
    /**
     * Set to false by clear and true by forceRefresh. It is read only through favoritesFlag.
     */
    private var cacheEnabled = false
    /**
     * In seconds, because cacheExpiry multiplies it by 1000. It stays 0 until a configuration
     * succeeds. With 0, an entry expires at its write time, so the next read a millisecond later
     * treats it as stale and deletes it.
     */
    var cacheDuration = 0L

    /**
     * Holds the running configuration load, so a later updateConfig cancels it before starting its
     * own.
     */
    private var updateJob: Job? = null
    /**
     * Counts consecutive non-client failures of the configuration load. A success resets it to 0.
     */
    var retryCount = 0
    /**
     * Starts as loading and is set back to loading by clearAndUpdate and resetConfig.
     */
    internal var configState: State<Configuration> = State.loading(true)

    /**
     * Returns the configuration only while configState is a Success, and null while loading or
     * after an error.
     */
    @JvmStatic
    fun getConfig(): Configuration? = (configState as? State.Success<Configuration>)?.data
    /**
     * Copied from the configuration on success and cleared to null on any other state in
     * setConfigState.
     */
    private var user: User? = null

    @JvmStatic
    fun getUser(): User? = user

    /**
     * For id 42 and type "vod" this gives "video_vod_42". Favourite updates and refreshVideoState
     * rebuild the same key, so they only reach a cached video when given the type it was cached
     * under.
     */
    fun buildVideoKey(id: Long, type: String) = "video_${type}_$id"

    @JvmStatic
    fun clearAndUpdate(context: Context) {
        // Marks the configuration as loading and cancels any pending load. It then wipes the whole
        // cache before loading again, so nothing stale survives the reload.
        Logger.log("clearAndUpdate")
        configState = State.loading(true)
        updateJob?.cancel()
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            DatabaseHolder.clearCache()
            updateConfig(context)
        }
    }

    @JvmStatic
    fun refreshFilters() {
        // Runs DatabaseHolder.refreshFilters on IO without waiting; the caller returns at once.
        CoroutineScope(Dispatchers.IO).launch {
            DatabaseHolder.refreshFilters()
            observeFilters()
        }
    }

    @JvmStatic
    fun resetConfig() {
        configState = State.loading(true)
    }

    @JvmStatic
    fun updateConfig(context: Context, useCache: Boolean = true) {
        // useCache is only logged here and forwarded to ConfigCallback. Automatic retries always
        // pass false.
        Logger.log("upadateConfig useCache ${useCache}")
        updateJob?.cancel()
        updateJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // The result may be null, which the last branch checks before storing.
            val cs = State.make { ConfigRequest.run() }
            if (cs is State.Success) {
                retryCount = 0
                setConfigState(context, cs)
            } else {
                // Fatal errors never retry automatically. After the toast, ConfigCallback retries
                // with the caller's original useCache once an expired session is refreshed.
                if (cs is State.Error && ApiErrors.isClientError(cs.code)) {
                    // A client error shows a toast and does not retry; ConfigCallback takes over
                    // the retry.
                    AppErrors.toast(context, cs.code, ConfigCallback(context, useCache))
                } else {
                    // Each attempt retries while the counter is below 5. After the first failure
                    // it goes 0 to 1; the sixth consecutive failure finds 5 and stores the failure
                    // instead. If that last result is null, nothing is stored and configState
                    // stays loading.
                    if (retryCount < 5) {
                        retryCount++
                        updateConfig(context, false)
                    } else if (cs != null) {
                        setConfigState(context, cs)
                    }
                }
            }
        }
    }

    /**
     * The caching and user steps run before the equality check, so they happen even when nothing
     * is published.
     */
    private suspend fun setConfigState(context: Context, state: State<Configuration>) {
        if (state is State.Success) {
            // The configuration's cache value becomes the lifetime for every later writeCache that
            // uses cacheDuration, including this one.
            cacheDuration = state.data.cache
            writeCache("configurator", state.data, cacheDuration)
        } else {
            DatabaseHolder.fetch("configurator")
        }
        user = if (state is State.Success) state.data.user else null
        // Publishing is skipped when the new state equals the current configState, so the same
        // state is not sent twice.
        if (configState == state) {
            return
        }
        // ConfigStatePublisher runs on the main thread because this method is called from IO
        // coroutines.
        withContext(Dispatchers.Main) {
            ConfigStatePublisher.run(state, context)
        }
    }

    @JvmStatic
    fun clear(context: Context?) {
        // clear and forceRefresh differ only in the favoritesFlag value they leave. With a null
        // context only the flag changes and nothing reloads.
        cacheEnabled = false
        context?.let {
            clearAndUpdate(context)
        }
    }

    @JvmStatic
    fun forceRefresh(context: Context?) {
        cacheEnabled = true
        context?.let {
            clearAndUpdate(context)
        }
    }

    // A negative duration stores the entry without expiry (-1).
    private fun cacheExpiry(duration: Long): Long =
        if (duration >= 0) (System.currentTimeMillis() + 1000 * duration) else -1L

    /**
     * Inline and reified so that the TypeToken keeps the full generic type, for example
     * List<Video>. A deathTime of 0 or less, such as the -1 from a negative duration, never
     * expires. dao()!! throws if the database is not available.
     */
    private suspend inline fun <reified T> readCache(key: String): T? {
        val cacheKey = DatabaseHolder.cacheKey(key)
        Logger.log("get $cacheKey")
        val cache = DatabaseHolder.dao()!!.getCache(cacheKey) ?: return null
        // A positive expiry in the past means the entry is stale.
        if (cache.deathTime > 0 && System.currentTimeMillis() > cache.deathTime) {
            // A stale entry is removed on read, so the next call goes straight to the network.
            DatabaseHolder.dao()!!.deleteCache(cacheKey)
            return null
        }
        return Gson().fromJson<T>(cache.data, object : TypeToken<T>() {}.type)
    }

    /**
     * Gson writes a null value as "null", which reads back as null, so readCache treats it as a
     * miss.
     */
    private suspend fun writeCache(key: String, data: Any?, duration: Long) {
        val cacheKey = DatabaseHolder.cacheKey(key)
        Logger.log("set $cacheKey, liveDuration $duration")
        val json = Gson().toJson(data)
        // A duration of 1000 stores an expiry of now plus 1,000,000 ms. A duration of -1 stores -1
        // with no expiry.
        DatabaseHolder.dao()!!.insertCache(CacheEntity(cacheKey, json, cacheExpiry(duration)))
    }

    suspend fun getFilters(): FilterResponse = DatabaseHolder.getFilters()

    val favoritesFlag: Boolean get() = cacheEnabled

    /**
     * getFilters throws rather than returning a state, so any exception becomes State.error(-1,
     * ...) and the flow still emits exactly one value.
     */
    fun observeFilters(): Flow<State<FilterResponse>> {
        return flow {
            // getFilters gives the filters themselves, not a Response, so its failure maps like make's.
            emit(try { State.success(getFilters()) } catch (e: Exception) { State.error(-1, "Unknown error") })
        }.flowOn(Dispatchers.IO)
    }

    /**
     * useCache is not read. Each collection calls getFavorites, with no flowOn, so it runs in the
     * collector's context.
     */
    fun observeFavorites(useCache: Boolean): Flow<State<List<Video>>> {
        return flow {
            emit(getFavorites())
        }
    }

    fun observeModule(index: Int, useCache: Boolean): Flow<State<Module>> {
        return flow {
            // A null result from State.make becomes State.emptyError(), so the flow always emits
            // one non-null state.
            emit(State.make { ApiClient.getVodApi().getModule(index)!! } ?: State.emptyError())
        }.flowOn(Dispatchers.IO)
    }

    fun observePeople(id: Long): Flow<State<People>> {
        return flow {
            emit(State.make { ApiClient.getVodApi().getPeople(id)!! } ?: State.emptyError())
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Same request as observeStream with an empty type, but without flowOn, so it runs where it is
     * collected.
     */
    fun getStream(id: Long): Flow<State<Stream>> {
        return flow {
            emit(State.make { ApiClient.getVodApi().getStream(id, false, "")!! } ?: State.emptyError())
        }
    }

    fun observeStream(id: Long, useCache: Boolean, type: String? = null): Flow<State<Stream>> {
        return flow {
            emit(State.make { ApiClient.getVodApi().getStream(id, false, type ?: "")!! } ?: State.emptyError())
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The stream of a video or its trailer in the given audio, through loadStreamFlow: loading
     * first, then the result.
     */
    fun getStream(id: Long, trailer: Boolean, audio: String?): Flow<State<Stream>> =
        loadStreamFlow(id, trailer, audio ?: "")

    /**
     * The trailer stream of a programme, through loadProgramTrailerFlow.
     */
    fun getProgramTrailer(id: Long): Flow<State<Stream>> = loadProgramTrailerFlow(id)

    /**
     * The module with its digest, through ModuleDigestLoader; cache allows the cached entries.
     */
    fun getModule(id: Int, cache: Boolean): Flow<State<Module>> {
        return flow {
            // ModuleDigestLoader emits straight into this flow's collector, on IO.
            ModuleDigestLoader(id, cache).collect(this)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The video through loadVideo (seasons, continue episode and favourite flag filled in); the
     * cached copy is used unless refresh is set. Null when the load fails.
     */
    suspend fun getVideo(id: Long, type: String, refresh: Boolean): Video? {
        // Keeps the data of the last Success collected. Loading or error states leave it null,
        // which becomes the return value.
        var video: Video? = null
        flow<State<Video>> {
            // refresh is inverted into loadVideo's use-cache flag.
            loadVideo(id, type, !refresh)
        }.flowOn(Dispatchers.IO).collect {
            if (it is State.Success) video = it.data
        }
        return video
    }

    fun observeVideo(id: Long, type: String, useCache: Boolean): Flow<State<Video>> {
        return flow {
            // useCache is not read; every collection calls videoFetcher.
            emit(State.make { videoFetcher(type, id) } ?: State.emptyError())
        }.flowOn(Dispatchers.IO)
    }

    fun observeHistory(useCache: Boolean): Flow<State<List<Video>>> {
        return flow {
            emit(getHistory(useCache))
        }
    }

    fun refreshVideoState(id: Long, type: String = "catalog") {
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // Only deletes the cached copy; the next load fetches it again. The "catalog" default
            // misses a video cached under another type such as "vod".
            DatabaseHolder.dao()!!.deleteCache(DatabaseHolder.cacheKey(buildVideoKey(id, type)))
        }
    }

    fun refreshVideoList(id: Long, type: String = "catalog") {
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            DatabaseHolder.dao()!!.deleteCache(DatabaseHolder.cacheKey(buildVideoKey(id, type)))
            // After dropping the video, the favourites are fetched again, which rewrites the
            // "favourite1" entry.
            getFavorites()
        }
    }

    suspend fun putVideoToFavorite(video: Video) {
        // A failed or missing response leaves the cache untouched.
        if (ApiClient.getVodApi().putToFavorites(video.id, "catalog")?.isSuccessful != true) return
        val key = buildVideoKey(video.id, video.mType)
        // Only a copy already in the cache is changed. It is rewritten with -1, so it no longer
        // expires until something deletes the key.
        readCache<Video>(key)?.let { cachedVideo ->
            cachedVideo.isFavorite = true
            writeCache(key, cachedVideo, -1L)
        }
    }

    suspend fun delVideoFromFavorite(video: Video) {
        if (ApiClient.getVodApi().delFromFavorites(video.id, "catalog")?.isSuccessful != true) return
        val key = buildVideoKey(video.id, video.mType)
        readCache<Video>(key)?.let { cachedVideo ->
            cachedVideo.isFavorite = false
            writeCache(key, cachedVideo, -1L)
        }
    }

    /**
     * Adds the video (of this video type, e.g. "vod") to the favourites list the app reads, type
     * "catalog" (PUT favorites, as putVideoToFavorite); on success a cached copy of the video is
     * marked as favourite. Null when the request could not be made.
     */
    suspend fun addFavorite(id: Long, type: String): FavoriteResult? {
        // An exception gives null, which callers can tell apart from FavoriteResult(false) for a
        // refused request.
        val response = try {
            ApiClient.getVodApi().putToFavorites(id, "catalog")
        } catch (e: Exception) {
            Logger.error(e, "addFavorite")
            null
        } ?: return null
        if (response.isSuccessful) {
            setCachedFavorite(buildVideoKey(id, type), true)
        }
        return FavoriteResult(response.isSuccessful)
    }

    /**
     * Removes a favourite by the favourite id the server gave with the video (DELETE favorites
     * with the default type). True when the server took it.
     */
    suspend fun removeFavorite(favoriteId: Long): Boolean {
        return try {
            // Works on the favourite id, not the video id, so no cached video copy is touched.
            ApiClient.getVodApi().delFavorites(id = favoriteId)?.isSuccessful == true
        } catch (e: Exception) {
            Logger.error(e, "removeFavorite")
            false
        }
    }

    /**
     * Removes the video (of this video type) from the "catalog" favourites (DELETE favorites); on
     * success a cached copy of the video is no longer marked as favourite. True when the server
     * took it.
     */
    suspend fun removeFavorite(id: Long, type: String): Boolean {
        // Exceptions count as not removed, and then the cache is left alone.
        val removed = try {
            ApiClient.getVodApi().delFromFavorites(id, "catalog")?.isSuccessful == true
        } catch (e: Exception) {
            Logger.error(e, "removeFavorite")
            false
        }
        if (removed) {
            setCachedFavorite(buildVideoKey(id, type), false)
        }
        return removed
    }

    // Only an already cached copy is changed, stored without expiry like putVideoToFavorite does.
    private suspend fun setCachedFavorite(key: String, favorite: Boolean) {
        readCache<Video>(key)?.let { cachedVideo ->
            cachedVideo.isFavorite = favorite
            writeCache(key, cachedVideo, -1L)
        }
    }

    /**
     * Rates the video up (PUT rating) in the background, then drops its cached copy (type as
     * loaded) so the next opening shows the vote; the answer is not awaited.
     */
    fun voteUp(id: Long, type: String) {
        // putLike and the cache drop run one after the other. refreshVideoState launches its own
        // coroutine, so the deletion may finish after this one ends. Errors are only logged.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                putLike(id, "catalog")
                refreshVideoState(id, type)
            } catch (e: Exception) {
                Logger.error(e, "voteUp")
            }
        }
    }

    /**
     * Rates the video down (DELETE rating) in the background, then drops its cached copy.
     */
    fun voteDown(id: Long, type: String) {
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                // Same order as voteUp: network call first, then the cached copy is dropped.
                putDislike(id, "catalog")
                refreshVideoState(id, type)
            } catch (e: Exception) {
                Logger.error(e, "voteDown")
            }
        }
    }

    /**
     * Where to continue the title tId: the title is loaded afresh (loadVideo, which also renews
     * its cached copy) and its continue episode is returned. Null when the load fails.
     */
    suspend fun getVodResumeInfo(tId: Long): VodResumeInfo? {
        // refresh is true, so the cached copy is bypassed, and the type is always "vod".
        val video = getVideo(tId, "vod", true) ?: return null
        return VodResumeInfo(video.continueEpisode)
    }

    /**
     * The stream the video plays from (not its trailer), asked before the player opens so the
     * caller can check how it is delivered. Null when the request fails.
     */
    suspend fun watch(video: Video): Stream? =
        (observeStream(video.id, false).first() as? State.Success)?.data

    suspend fun getFavorites(): State<List<Video>> {
        // The signed-in check uses AppErrors.getUser, not this object's user. With no user, an
        // empty list returns without any request.
        if (AppErrors.getUser() == null) {
            return State.success(emptyList())
        }
        val state = State.make { ApiClient.getVodApi().getFavorites()!! }
        if (state is State.Success) {
            // The list is cached with the configuration lifetime under "favourite1".
            writeCache("favourite1", state.data.list, cacheDuration)
            return State.success(state.data.list)
        }
        if (state is State.Error) {
            return state
        }
        // Reached only when State.make returns null.
        return State.loading(false)
    }

    suspend fun getHistory(useCache: Boolean): State<List<Video>> {
        if (useCache) {
            readCache<List<Video>>("history")?.let {
                return State.success(it)
            }
        }
        val state = State.make { historyFetcher() }
        if (state is State.Success) {
            // This local 1000 hides the configuration field, so history always lives 1,000,000 ms.
            val cacheDuration = 1000L
            writeCache("history", state.data.list, cacheDuration)
            return State.success(state.data.list)
        } else if (state is State.Error) {
            return state
        }
        return State.loading(false)
    }

    suspend fun getMainCollections(): State<List<Collection>> {
        // There is no bypass: a live "main" entry is always returned first.
        readCache<List<Collection>>("main")?.let {
            return State.success(it)
        }
        val state = State.make { mainCollectionsRequest() }
        if (state is State.Success) {
            writeCache("main", state.data.collections, cacheDuration)
            return State.success(state.data.collections)
        } else if (state is State.Error) {
            return state
        }
        return State.loading(false)
    }

    fun observeWatched(useCache: Boolean = false): Flow<State<List<Video>>> {
        return flow {
            emit(getWatched(useCache))
        }.flowOn(Dispatchers.IO)
    }

    suspend fun getSearchResult(query: String): VodSearch? {
        // The raw query forms the key, so "Cats" and "cats" are cached apart. Only successes are
        // cached; a failure returns null.
        val key = "search_$query"
        readCache<VodSearch>(key)?.let {
            return it
        }
        val state = State.make { searchRequest(query) }
        if (state is State.Success) {
            writeCache(key, state.data, cacheDuration)
            return state.data
        }
        return null
    }

    suspend fun getVideosInCategory(
        categoryId: Int,
        page: Int,
        orderBy: String?,
        genreIds: String?,
        countryIds: String?,
        studioIds: String?,
        yearIds: String?,
        actorIds: String?,
        ageFrom: Int?,
        ageTo: Int?,
    ): State<List<Video>> {
        // Each filter goes into the key, with null printed as "null". For categoryId 3 and page 1
        // with no filters, the key starts "cat3page1snullgnull". Changing any prefix makes older
        // entries unreachable until they expire.
        val key = "cat$categoryId" +
                "page$page" +
                "s$orderBy" +
                "g$genreIds" +
                "c$countryIds" +
                "y$studioIds" +
                "a$yearIds" +
                "sbt$actorIds" +
                "t$ageFrom" +
                "si$ageTo"
        readCache<List<Video>>(key)?.let {
            return State.success(it)
        }
        val state = State.make {
            CategoryVideosRequest.run(
                categoryId,
                page,
                orderBy,
                genreIds,
                countryIds,
                studioIds,
                yearIds,
                actorIds,
                ageFrom,
                ageTo
            )
        }
        if (state is State.Success) {
            writeCache(key, state.data.videos.list, cacheDuration)
            return State.success(state.data.videos.list)
        } else if (state is State.Error) {
            return state
        }
        // A null from State.make gives error code 0 here, where the other list loaders return
        // loading(false).
        return State.error(0, "Unknown error")
    }

    suspend fun getVideosInCollection(
        id: Int,
        page: Int,
        orderBy: String? = null,
        genreIds: String? = null,
        countryIds: String? = null,
        studioIds: String? = null,
        yearIds: String? = null,
        actorIds: String? = null,
        ageFrom: Int? = null,
        ageTo: Int? = null
    ): State<List<Video>> {
        // The same layout as the category key, with "col" and the page size added.
        val key = "col$id" +
                "page$page" +
                "ps$PAGE_SIZE" +
                "s$orderBy" +
                "g$genreIds" +
                "c$countryIds" +
                "y$studioIds" +
                "a$yearIds" +
                "sbt$actorIds" +
                "t$ageFrom" +
                "si$ageTo"
        readCache<List<Video>>(key)?.let {
            return State.success(it)
        }
        val state = State.make {
            CollectionVideosRequest.run(
                id,
                page,
                orderBy,
                genreIds,
                countryIds,
                studioIds,
                yearIds,
                actorIds,
                ageFrom,
                ageTo
            )
        }
        if (state is State.Success) {
            // When videos is null, "null" is cached and later reads as a miss, while the caller
            // gets an empty list.
            val list = state.data.videos?.list
            writeCache(key, list, cacheDuration)
            return State.success(state.data.videos?.list ?: emptyList())
        } else if (state is State.Error) {
            return state
        }
        return State.error(0, "Unknown error")
    }

    suspend fun getWatched(useCache: Boolean): State<List<Video>> {
        if (useCache) {
            readCache<List<Video>>("watched")?.let {
                return State.success(it)
            }
        }
        val state = State.make { WatchedRequest.run() }
        if (state is State.Success) {
            // Like history, watched entries ignore the configuration lifetime and keep 1000
            // seconds.
            val cacheDuration = 1000L
            writeCache("watched", state.data.list, cacheDuration)
            return State.success(state.data.list)
        } else if (state is State.Error) {
            return state
        }
        return State.loading(false)
    }

    suspend fun loadCollections(categoryId: Int): List<CollectionCollection> {
        val key = "collections_$categoryId"
        readCache<List<CollectionCollection>>(key)?.let {
            return it
        }
        // A failure returns an empty list without caching it, so the next call asks again.
        val state = State.make { CollectionsRequest.run(categoryId) }
        if (state is State.Success) {
            // A null collections list is stored as an empty list, which is then served from cache
            // until it expires.
            val list = state.data.collections ?: emptyList()
            writeCache(key, list, cacheDuration)
            return list
        }
        return emptyList()
    }
}
