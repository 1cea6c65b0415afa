/*
 * Implements CacheDao on Room, keeping cache rows (id, data, death_time) in tbl_cache and filter
 * rows (id, data, inser_time) in tbl_filter. Every method wraps its SQL in a Callable that
 * CoroutinesRoom.execute runs as a suspending call, finishing through the Continuation passed in.
 * Writes run inside a database transaction, and reads run outside one with a cancellation signal.
 * The insert adapters and delete statements are built once in the constructor and reused on every
 * call. Inserts use INSERT OR REPLACE, so a repeated primary key overwrites the old row, and
 * getFilter only ever reads the filter row whose id is 1.
 */
package ua.lormelor.common.cache;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import ua.lormelor.common.cache.CacheEntity;
import ua.lormelor.common.cache.CacheDao;
import ua.lormelor.common.cache.FilterEntity;

public final class CacheDaoImpl implements CacheDao {
  /**
   * Every adapter, shared statement and query in this class runs against this one database.
   */
  private final RoomDatabase database;

  /**
   * Binds id, data and death_time to parameters 1 to 3 in that order; a null id or data is bound
   * as SQL NULL.
   */
  private final EntityInsertionAdapter<CacheEntity> cacheInsertAdapter;

  private final EntityInsertionAdapter<FilterEntity> filterInsertAdapter;

  private final SharedSQLiteStatement deleteCacheStatement;

  private final SharedSQLiteStatement clearCacheStatement;

  private final SharedSQLiteStatement clearFilterStatement;

  public CacheDaoImpl(RoomDatabase database) {
    this.database = database;
    this.cacheInsertAdapter = new EntityInsertionAdapter<CacheEntity>(database) {
      @NonNull
      @Override
      public String createQuery() {
        // OR REPLACE makes a repeated insert an upsert: inserting id "k" twice leaves one row
        // carrying the second call's data and death time.
        return "INSERT OR REPLACE INTO `tbl_cache` (`id`,`data`,`death_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, CacheEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindLong(3, entity.getDeathTime());
      }
    };
    this.filterInsertAdapter = new EntityInsertionAdapter<FilterEntity>(database) {
      @NonNull
      @Override
      public String createQuery() {
        // Same upsert rule as the cache insert, keyed on the numeric id, so each id holds at most
        // one filter row.
        return "INSERT OR REPLACE INTO `tbl_filter` (`id`,`data`,`inser_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull SupportSQLiteStatement statement, FilterEntity entity) {
        // The filter id goes through bindLong with no null branch, unlike the cache id.
        statement.bindLong(1, entity.getId());
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindLong(3, entity.getInserTime());
      }
    };
    // The statement text is fixed and only parameter 1 changes, so deleteCache binds the id anew
    // on each acquire.
    this.deleteCacheStatement = new SharedSQLiteStatement(database) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "delete from tbl_cache where id = ?";
        return _query;
      }
    };
    this.clearCacheStatement = new SharedSQLiteStatement(database) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "delete from tbl_cache";
        return _query;
      }
    };
    this.clearFilterStatement = new SharedSQLiteStatement(database) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "delete from tbl_filter";
        return _query;
      }
    };
  }

  /**
   * LormelorDatabese_Impl puts this list in its type-converter map; Collections.emptyList is
   * immutable.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insertCache(final CacheEntity cache, Continuation<? super Unit> p1) {
    // The true flag tells CoroutinesRoom the callable does a transactional write.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        database.beginTransaction();
        try {
          cacheInsertAdapter.insert(cache);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteCache(final String id, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquired statement is shared, so it must go back through release in the finally
        // block, even when the delete fails.
        final SupportSQLiteStatement _stmt = deleteCacheStatement.acquire();
        int _argIndex = 1;
        // A null id binds NULL, and "id = NULL" matches no row in SQL, so nothing is deleted.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
          // The count of deleted rows is ignored, so deleting an id that isn't stored completes
          // normally.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteCacheStatement.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public Object getCache(final String id, Continuation<? super CacheEntity> p1) {
    // The query is acquired and bound before execute runs, and it is released only in the
    // callable's finally block after the cursor closes.
    final String _sql = "select * from tbl_cache t where t.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The signal lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks a read that runs without a transaction.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<CacheEntity>() {
      @Override
      public CacheEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name and throw if a column is missing, so a table
          // lacking id, data or death_time fails here instead of reading wrong columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfDeathTime = CursorUtil.getColumnIndexOrThrow(_cursor, "death_time");
          final CacheEntity _result;
          // Only the first row is read; id is the table's primary key, so there is at most one.
          // With no matching row the result is null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpDeathTime;
            _tmpDeathTime = _cursor.getLong(_cursorIndexOfDeathTime);
            // The entity is built from the three column values in the order id, data, death_time.
            _result = new CacheEntity(_tmpId,_tmpData,_tmpDeathTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  @Override
  public Object getFilter(Continuation<? super FilterEntity> p1) {
    // The id is fixed at 1 in the SQL, so the query takes zero bound arguments; filter rows with
    // any other id are never returned.
    final String _sql = "select * from tbl_filter t where t.id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<FilterEntity>() {
      @Override
      public FilterEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfInserTime = CursorUtil.getColumnIndexOrThrow(_cursor, "inser_time");
          final FilterEntity _result;
          // Returns null when no row has id 1, for example right after clearFilter.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpInserTime;
            _tmpInserTime = _cursor.getLong(_cursorIndexOfInserTime);
            _result = new FilterEntity(_tmpId,_tmpData,_tmpInserTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  /**
   * Deletes every filter row, so getFilter returns null until insertFilter stores an id of 1
   * again.
   */
  @Override
  public Object clearFilter(Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearFilterStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearFilterStatement.release(_stmt);
        }
      }
    }, p1);
  }

  /**
   * Inserts or replaces by id; the new row is visible through getFilter only if its id is 1.
   */
  @Override
  public Object insertFilter(final FilterEntity filter, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          filterInsertAdapter.insert(filter);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Deletes every cache row whatever its death_time; expired entries are not singled out here.
   */
  @Override
  public Object clearCache(Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearCacheStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearCacheStatement.release(_stmt);
        }
      }
    }, p1);
  }
}
