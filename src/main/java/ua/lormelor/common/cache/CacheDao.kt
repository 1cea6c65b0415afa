/*
 * Room DAO for the JSON response cache, keyed by id, and for the stored filter rows. Every call is
 * a suspend function.
 */
package ua.lormelor.common.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * tbl_cache (JSON responses by key) and tbl_filter (the VOD filters). Implemented by CacheDaoImpl.
 */
@Dao
interface CacheDao {
    /**
     * REPLACE overwrites the row with the same id, so storing a key again refreshes both data and
     * deathTime.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCache(cache: CacheEntity)

    @Query("delete from tbl_cache where id = :id")
    suspend fun deleteCache(id: String)

    /**
     * Returns null when no row has the id.
     */
    @Query("select * from tbl_cache t where t.id = :id")
    suspend fun getCache(id: String): CacheEntity?

    @Query("select * from tbl_filter t where t.id = 1")
    suspend fun getFilter(): FilterEntity?

    @Query("delete from tbl_filter")
    suspend fun clearFilter()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFilter(filter: FilterEntity)

    @Query("delete from tbl_cache")
    suspend fun clearCache()
}
