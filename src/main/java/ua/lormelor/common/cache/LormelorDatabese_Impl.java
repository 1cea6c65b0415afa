/*
 * Builds a Room database holding four tables and hands out its two DAOs. createOpenHelper gives a
 * RoomOpenHelper a delegate at schema version 3 that creates, drops and validates the tables, then
 * passes the resulting configuration to the open-helper factory from the DatabaseConfiguration.
 * createInvalidationTracker names the same four tables, so writes through either DAO reach table
 * observers. Each DAO is built lazily, once per database instance, with double-checked locking on
 * a volatile field. clearAllTables empties every table in one transaction, then checkpoints the
 * write-ahead log and vacuums the file.
 */
package ua.lormelor.common.cache;

import androidx.annotation.NonNull;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ua.lormelor.common.cache.CacheDao;
import ua.lormelor.common.cache.RecommendationDao;

public final class LormelorDatabese_Impl extends LormelorDatabese {
  /**
   * Volatile, so the unlocked first read in getCacheDao sees an instance that another thread fully
   * built inside the lock.
   */
  private volatile CacheDao cacheDao;

  private volatile RecommendationDao recommendationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 3 is the schema version. The first string passed after the delegate equals the
    // identity hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // tbl_cache is keyed on its text id, and every column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_cache` (`id` TEXT NOT NULL, `data` TEXT NOT NULL, `death_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_filter` (`id` INTEGER NOT NULL, `data` TEXT NOT NULL, `inser_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one filter_name appear with many filter_key values, but only once
        // per pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_vod_recommendation` (`filter_name` TEXT NOT NULL, `filter_key` INTEGER NOT NULL, `filter_weight` INTEGER NOT NULL, PRIMARY KEY(`filter_name`, `filter_key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_channel_recommendation` (`category_id` INTEGER NOT NULL, `category_weight` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
        // RoomOpenHelper keeps the schema identity hash in the row with id 42 of room_master_table
        // and compares it with the expected hash when the database opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '029cdb6557e6429ad6491a463f78798c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the four entity tables are dropped; room_master_table stays. Registered callbacks
        // then hear onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `tbl_cache`");
        db.execSQL("DROP TABLE IF EXISTS `tbl_filter`");
        db.execSQL("DROP TABLE IF EXISTS `tbl_vod_recommendation`");
        db.execSQL("DROP TABLE IF EXISTS `tbl_channel_recommendation`");
        // mCallbacks is null when no callbacks were registered, so each loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before the callbacks' onOpen runs, so
        // those callbacks can already use the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before any migration changes the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is restored after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTblCache = new HashMap<String, TableInfo.Column>(3);
        _columnsTblCache.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblCache.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblCache.put("death_time", new TableInfo.Column("death_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected on any of the four tables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblCache = new TableInfo("tbl_cache", _columnsTblCache, _foreignKeysTblCache, _indicesTblCache);
        final TableInfo _existingTblCache = TableInfo.read(db, "tbl_cache");
        if (! _infoTblCache.equals(_existingTblCache)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_cache(ua.lormelor.common.cache.CacheEntity).\n"
                  + " Expected:\n" + _infoTblCache + "\n"
                  + " Found:\n" + _existingTblCache);
        }
        final HashMap<String, TableInfo.Column> _columnsTblFilter = new HashMap<String, TableInfo.Column>(3);
        _columnsTblFilter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblFilter.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblFilter.put("inser_time", new TableInfo.Column("inser_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblFilter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblFilter = new TableInfo("tbl_filter", _columnsTblFilter, _foreignKeysTblFilter, _indicesTblFilter);
        final TableInfo _existingTblFilter = TableInfo.read(db, "tbl_filter");
        if (! _infoTblFilter.equals(_existingTblFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_filter(ua.lormelor.common.cache.FilterEntity).\n"
                  + " Expected:\n" + _infoTblFilter + "\n"
                  + " Found:\n" + _existingTblFilter);
        }
        final HashMap<String, TableInfo.Column> _columnsTblVodRecommendation = new HashMap<String, TableInfo.Column>(3);
        _columnsTblVodRecommendation.put("filter_name", new TableInfo.Column("filter_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblVodRecommendation.put("filter_key", new TableInfo.Column("filter_key", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblVodRecommendation.put("filter_weight", new TableInfo.Column("filter_weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblVodRecommendation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblVodRecommendation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblVodRecommendation = new TableInfo("tbl_vod_recommendation", _columnsTblVodRecommendation, _foreignKeysTblVodRecommendation, _indicesTblVodRecommendation);
        final TableInfo _existingTblVodRecommendation = TableInfo.read(db, "tbl_vod_recommendation");
        if (! _infoTblVodRecommendation.equals(_existingTblVodRecommendation)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_vod_recommendation(ua.lormelor.common.cache.VodRecommendationEntity).\n"
                  + " Expected:\n" + _infoTblVodRecommendation + "\n"
                  + " Found:\n" + _existingTblVodRecommendation);
        }
        final HashMap<String, TableInfo.Column> _columnsTblChannelRecommendation = new HashMap<String, TableInfo.Column>(2);
        _columnsTblChannelRecommendation.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblChannelRecommendation.put("category_weight", new TableInfo.Column("category_weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblChannelRecommendation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblChannelRecommendation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblChannelRecommendation = new TableInfo("tbl_channel_recommendation", _columnsTblChannelRecommendation, _foreignKeysTblChannelRecommendation, _indicesTblChannelRecommendation);
        final TableInfo _existingTblChannelRecommendation = TableInfo.read(db, "tbl_channel_recommendation");
        if (! _infoTblChannelRecommendation.equals(_existingTblChannelRecommendation)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_channel_recommendation(ua.lormelor.common.cache.ChannelRecommendationEntity).\n"
                  + " Expected:\n" + _infoTblChannelRecommendation + "\n"
                  + " Found:\n" + _existingTblChannelRecommendation);
        }
        // Reached only after all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "029cdb6557e6429ad6491a463f78798c", "5d08c89092430ccf799ff311e1a81a37");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite open helper actually backs this
    // database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables or views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Room reports a write to any of these four tables to observers watching that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_cache","tbl_filter","tbl_vod_recommendation","tbl_channel_recommendation");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since every table is rewritten here.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction: if any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_cache`");
      _db.execSQL("DELETE FROM `tbl_filter`");
      _db.execSQL("DELETE FROM `tbl_vod_recommendation`");
      _db.execSQL("DELETE FROM `tbl_channel_recommendation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs whether or not the deletes committed, and VACUUM runs only outside an
      // enclosing transaction, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The first null check skips the lock once the DAO exists, and the second check inside the lock
   * stops two threads from each building one, so every caller gets the same instance.
   */
  @Override
  public CacheDao getCacheDao() {
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new CacheDaoImpl(this);
        }
        return cacheDao;
      }
    }
  }

  /**
   * Same double-checked creation as getCacheDao, applied to the recommendation DAO field.
   */
  @Override
  public RecommendationDao getRecommendationDao() {
    if (recommendationDao != null) {
      return recommendationDao;
    } else {
      synchronized(this) {
        if(recommendationDao == null) {
          recommendationDao = new RecommendationDaoImpl(this);
        }
        return recommendationDao;
      }
    }
  }

  /**
   * The schema declares no automatic migrations, so both this list and the spec set below are
   * empty.
   */
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the type converter classes it needs. CacheDaoImpl needs none.
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getDependencies());
    _typeConvertersMap.put(RecommendationDao.class, RecommendationDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
