package ua.lormelor.common.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Accumulated weight of one live TV channel category.
 */
@Entity(tableName = "tbl_channel_recommendation")
data class ChannelCategoryWeight(
    @PrimaryKey
    @ColumnInfo(name = "category_id")
    val categoryId: Long,
    @ColumnInfo(name = "category_weight")
    val categoryWeight: Long,
)
