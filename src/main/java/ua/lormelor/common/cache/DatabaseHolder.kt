package ua.lormelor.common.cache

import api.ApiClient
import com.google.gson.Gson
import java.io.IOException
import ua.lormelor.common.models.vod.FilterResponse

/**
 * The cache repository: holds the CacheDao that App.onCreate opens and serves the JSON response
 * cache (tbl_cache) and the stored VOD filters (tbl_filter) through it.
 */
object DatabaseHolder {
    /**
     * Volatile, so the DAO set on the main thread by App is seen by the IO threads reading it.
     */
    @Volatile
    private var cacheDao: CacheDao? = null

    @JvmStatic
    fun setCacheDao(dao: CacheDao?) {
        cacheDao = dao
    }

    /**
     * Null until App.onCreate has opened the database.
     */
    @JvmStatic
    fun dao(): CacheDao? = cacheDao

    /**
     * The tbl_cache id of a cache key. Entries are stored under the caller's key as given; the
     * cache is dropped as a whole (clearCache) when the configuration is reloaded.
     */
    @JvmStatic
    fun key(key: String): String = key

    @JvmStatic
    fun cacheKey(key: String): String = key(key)

    /**
     * Removes every cached response.
     */
    suspend fun clearCache() {
        cacheDao?.clearCache()
    }

    /**
     * Drops the stored filters, so the next getFilters asks the server again.
     */
    suspend fun refreshFilters() {
        cacheDao?.clearFilter()
    }

    /**
     * The cached entry of the key, or null when there is none (or no database yet).
     */
    suspend fun fetch(key: String): CacheEntity? = cacheDao?.getCache(cacheKey(key))

    /**
     * The stored filters when there are any; otherwise fetched from the server and stored under
     * id 1 with the time of writing. Throws IOException when the server gives no filters.
     */
    suspend fun getFilters(): FilterResponse {
        val dao = cacheDao
        val stored = dao?.getFilter()
        if (stored != null) {
            return Gson().fromJson(stored.data, FilterResponse::class.java)
        }
        val response = ApiClient.getVodApi().getFilters()
        val filters = response?.body()?.data
            ?: throw IOException("No filters (HTTP ${response?.code()})")
        dao?.insertFilter(FilterEntity(1, Gson().toJson(filters), System.currentTimeMillis()))
        return filters
    }
}
