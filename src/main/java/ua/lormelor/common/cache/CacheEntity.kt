package ua.lormelor.common.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached JSON response. id is the cache key, data the JSON, deathTime the moment (ms) after
 * which the entry is stale; zero or below never expires.
 */
@Entity(tableName = "tbl_cache")
data class CacheEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "data")
    val data: String,
    @ColumnInfo(name = "death_time")
    val deathTime: Long,
)
