package ua.lormelor.common.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The stored VOD filter response (JSON) with the time (ms) it was written. Only the row with id 1
 * is read.
 */
@Entity(tableName = "tbl_filter")
data class FilterEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: Int,
    @ColumnInfo(name = "data")
    val data: String,
    @ColumnInfo(name = "inser_time")
    val inserTime: Long,
)
