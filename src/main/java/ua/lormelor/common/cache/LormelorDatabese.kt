/*
 * Declares the Room database over four entity tables and hands out one shared instance, built
 * lazily by getDatabase and kept in a volatile field that setInstance can also replace or clear to
 * force a rebuild.
 */
package ua.lormelor.common.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ua.lormelor.common.cache.CacheDao
import ua.lormelor.common.cache.RecommendationDao

@Database(
    entities = [CacheEntity::class, FilterEntity::class, VodRecommendation::class, ChannelCategoryWeight::class],
    version = 3,
    exportSchema = false
)
abstract class LormelorDatabese : RoomDatabase() {

    abstract fun getCacheDao(): CacheDao
    abstract fun getRecommendationDao(): RecommendationDao

    companion object {
        @Volatile
        private var INSTANCE: LormelorDatabese? = null

        fun getInstance() = INSTANCE

        fun setInstance(value: LormelorDatabese?) {
            INSTANCE = value
        }

        fun getDatabase(context: Context) : LormelorDatabese{
            // The unlocked read serves the usual case, and the second read inside the lock stops
            // two threads that both saw null from building two databases.
            return getInstance() ?: synchronized(this) {
                // Uses the application context so the singleton keeps no Activity alive, and a
                // version bump without a migration drops and recreates the tables.
                getInstance() ?: Room.databaseBuilder(
                                context.applicationContext,
                                LormelorDatabese::class.java,
                                "lormelor_database"
                        )
                        .fallbackToDestructiveMigration()
                        .build().also {
                            setInstance(it)
                        }
            }
        }

    }

}
