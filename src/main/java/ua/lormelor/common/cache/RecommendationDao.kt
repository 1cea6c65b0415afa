/*
 * Room DAO that stores and reads per-category channel weights and per-filter VOD weights. Inserts
 * replace rows with the same key, and both list queries return only weights above 10, in ascending
 * order.
 */
package ua.lormelor.common.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Recommendation weights: tbl_vod_recommendation and tbl_channel_recommendation. Implemented by
 * RecommendationDaoImpl.
 */
@Dao
interface RecommendationDao {
    /**
     * REPLACE swaps out the whole row with the same categoryId, so the stored weight becomes
     * exactly the value passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannelRecommendation(recommendation: ChannelCategoryWeight)

    @Query("delete from tbl_vod_recommendation")
    suspend fun clearVodRecommendations()

    @Query("delete from tbl_channel_recommendation")
    suspend fun clearChannelRecommendations()

    @Query("select * from tbl_channel_recommendation t where t.category_id = :categoryId order by t.category_weight")
    suspend fun getChannelRecommendation(categoryId: Long): ChannelCategoryWeight?

    @Query("select * from tbl_channel_recommendation t where t.category_weight > 10 order by t.category_weight")
    suspend fun getChannelRecommendations(): List<ChannelCategoryWeight>

    /**
     * filterName and filterKey together form the table's primary key, so at most one row matches.
     * The result is null when none does.
     */
    @Query("select * from tbl_vod_recommendation t where t.filter_name = :filterName and t.filter_key = :filterKey")
    suspend fun getVodRecommendation(filterName: String, filterKey: Int): VodRecommendation?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVodRecommendation(recommendation: VodRecommendation)

    /**
     * A weight of exactly 10 is left out. Results come in ascending weight, so the heaviest come
     * last: weights 11, 25 and 40 are returned in that order.
     */
    @Query("select * from tbl_vod_recommendation t where t.filter_name = :filterName and t.filter_weight > 10 order by t.filter_weight")
    suspend fun getVodRecommendations(filterName: String): List<VodRecommendation>
}
