package ua.lormelor.common.cache

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Accumulated weight of one VOD filter value: filterName is the kind ("category", "genre",
 * "country", "year"), filterKey the id of the value.
 */
@Entity(tableName = "tbl_vod_recommendation", primaryKeys = ["filter_name", "filter_key"])
data class VodRecommendation(
    @ColumnInfo(name = "filter_name")
    val filterName: String,
    @ColumnInfo(name = "filter_key")
    val filterKey: Int,
    @ColumnInfo(name = "filter_weight")
    val filterWeight: Long,
)
