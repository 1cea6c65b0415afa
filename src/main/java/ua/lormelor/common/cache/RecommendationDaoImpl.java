/*
 * Stores and reads recommendation weights in two SQLite tables through Room:
 * tbl_vod_recommendation rows hold a filter name, filter key and weight, and
 * tbl_channel_recommendation rows hold a category id and weight. Each overridden method returns
 * the result of CoroutinesRoom.execute, so the database work runs inside a Callable and the caller
 * gets the value through the Continuation argument. Writes wrap an insertion adapter or a shared
 * delete statement in a transaction on the RoomDatabase. Reads bind their arguments on a pooled
 * RoomSQLiteQuery first, then map cursor rows to VodRecommendation or ChannelCategoryWeight
 * objects inside the Callable. The one __db instance backs every adapter, statement and query
 * here.
 */
package ua.lormelor.common.cache;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import ua.lormelor.common.cache.ChannelCategoryWeight;
import ua.lormelor.common.cache.RecommendationDao;
import ua.lormelor.common.cache.VodRecommendation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every method binds its SQL arguments in the method body, then does the cursor or write work
 * inside a Callable handed to CoroutinesRoom.execute together with the last argument.
 */
public final class RecommendationDaoImpl implements RecommendationDao {
    /**
     * Database that every adapter, shared statement and query below is bound to, and the owner of
     * the transactions opened by the write methods.
     */
    private final RoomDatabase __db;

    /**
     * Writes a VodRecommendation with INSERT OR REPLACE, so a row that clashes with a stored one
     * on a primary or unique key replaces it instead of failing.
     */
    private final EntityInsertionAdapter<VodRecommendation> __insertAdapterOfVodRecommendation;

    /**
     * Writes a ChannelCategoryWeight with INSERT OR REPLACE, so a clashing row is replaced rather
     * than rejected.
     */
    private final EntityInsertionAdapter<ChannelCategoryWeight> __insertAdapterOfChannelCategoryWeight;

    /**
     * Reusable DELETE for the VOD table; each use must pair acquire() with release().
     */
    private final SharedSQLiteStatement __preparedStmtOfClearVodRecommendation;

    /**
     * Reusable DELETE for the channel table, used under the same acquire/release pairing as the
     * VOD one.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearChannelRecommendation;

    /**
     * Only builds the adapters and shared statements; createQuery() supplies each one's SQL when
     * that statement is acquired for use.
     */
    public RecommendationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfVodRecommendation = new EntityInsertionAdapter<VodRecommendation>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_vod_recommendation` (`filter_name`,`filter_key`,`filter_weight`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final VodRecommendation entity) {
                // A null filter name is stored as SQL NULL; the other two columns come from
                // primitives and bind directly.
                if (entity.getFilterName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getFilterName());
                }
                // Placeholders are 1-based and follow the INSERT column list: 1 is filter_name, 2
                // filter_key, 3 filter_weight.
                statement.bindLong(2, entity.getFilterKey());
                statement.bindLong(3, entity.getFilterWeight());
            }
        };
        this.__insertAdapterOfChannelCategoryWeight = new EntityInsertionAdapter<ChannelCategoryWeight>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_channel_recommendation` (`category_id`,`category_weight`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ChannelCategoryWeight entity) {
                // Index 1 binds category_id and index 2 binds category_weight, in the order of the
                // INSERT column list.
                statement.bindLong(1, entity.getCategoryId());
                statement.bindLong(2, entity.getCategoryWeight());
            }
        };
        this.__preparedStmtOfClearVodRecommendation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row of the table is removed.
                final String _query = "delete from tbl_vod_recommendation";
                return _query;
            }
        };
        this.__preparedStmtOfClearChannelRecommendation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from tbl_channel_recommendation";
                return _query;
            }
        };
    }

    /**
     * Reports no type converters; every column here maps directly to a String, int or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertChannelRecommendation(final ChannelCategoryWeight recommendation,
                                              final Continuation<? super Unit> arg1) {
        // The true argument asks Room to run the Callable in a transaction context before the
        // explicit begin/end below.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // setTransactionSuccessful() is reached only when insert() returns without throwing.
                // endTransaction() in finally runs on both paths, so a throwing insert skips
                // setTransactionSuccessful() but still reaches endTransaction().
                __db.beginTransaction();
                try {
                    __insertAdapterOfChannelCategoryWeight.insert(recommendation);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object clearVodRecommendations(final Continuation<? super Unit> arg0) {
        // executeUpdateDelete() returns the count of deleted rows, which is dropped; the caller
        // only receives Unit.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // _stmt is obtained before beginTransaction() and handed back through release() in
                // finally, after endTransaction(). It is returned even when executeUpdateDelete()
                // throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearVodRecommendation.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfClearVodRecommendation.release(_stmt);
                }
            }
        }, arg0);
    }

    @Override
    public Object clearChannelRecommendations(final Continuation<? super Unit> arg0) {
        // Empties tbl_channel_recommendation; a throw leaves the transaction unmarked, so
        // endTransaction() rolls the delete back.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // This follows the same order as clearVodRecommendations, with endTransaction()
                // before release(_stmt), both in finally.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearChannelRecommendation.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfClearChannelRecommendation.release(_stmt);
                }
            }
        }, arg0);
    }


    @Override
    public Object getChannelRecommendation(final long categoryId,
                                           final Continuation<? super ChannelCategoryWeight> arg1) {
        // Selects the row for one category; the ORDER BY only matters if several rows share the
        // id, since only the first row is kept.
        final String _sql = "select * from tbl_channel_recommendation t where t.category_id = ? order by t.category_weight";
        // Pooled query sized for one argument; it is released in the Callable's finally, after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        // The signal lets a cancelled coroutine cancel the pending query through
        // CoroutinesRoom.execute.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means the read runs without a transaction.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<ChannelCategoryWeight>() {
                    @Override
                    public ChannelCategoryWeight call() throws Exception {
                        // The cursor is not copied and gets no cancellation signal of its own.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Throws if the SELECT * result lacks the column, so a schema without
                            // category_id or category_weight fails here instead of reading a wrong
                            // index.
                            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                            final int _cursorIndexOfCategoryWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "category_weight");
                            final ChannelCategoryWeight _result;
                            // Only the first row is mapped; with no matching category the result
                            // is null and the caller receives null.
                            if (_cursor.moveToFirst()) {
                                final long _tmpCategoryId;
                                _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                                final long _tmpCategoryWeight;
                                _tmpCategoryWeight = _cursor.getLong(_cursorIndexOfCategoryWeight);
                                _result = new ChannelCategoryWeight(_tmpCategoryId, _tmpCategoryWeight);
                            } else {
                                _result = null;
                            }
                            return _result;
                        } finally {
                            // Closes the cursor and returns the query to the pool whether mapping
                            // succeeded or threw.
                            _cursor.close();
                            _statement.release();
                        }
                    }
                }, arg1);
    }

    @Override
    public Object getChannelRecommendations(final Continuation<? super List<ChannelCategoryWeight>> arg0) {
        // Keeps only categories with weight above 10, lowest weight first: stored weights 5, 12
        // and 30 return 12 then 30, and a weight of exactly 10 is left out.
        final String _sql = "select * from tbl_channel_recommendation t where t.category_weight > 10 order by t.category_weight";
        // Zero bind arguments, because the threshold is written into the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<ChannelCategoryWeight>>() {
                    @Override
                    public List<ChannelCategoryWeight> call() throws Exception {
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                            final int _cursorIndexOfCategoryWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "category_weight");
                            // Sized to the row count; when no row passes the filter the caller
                            // gets an empty list, not null.
                            final List<ChannelCategoryWeight> _result = new ArrayList<ChannelCategoryWeight>(_cursor.getCount());
                            // The cursor starts before the first row, so moveToNext() visits each
                            // row exactly once.
                            while (_cursor.moveToNext()) {
                                final ChannelCategoryWeight _item;
                                final long _tmpCategoryId;
                                _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
                                final long _tmpCategoryWeight;
                                _tmpCategoryWeight = _cursor.getLong(_cursorIndexOfCategoryWeight);
                                _item = new ChannelCategoryWeight(_tmpCategoryId, _tmpCategoryWeight);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            _statement.release();
                        }
                    }
                }, arg0);
    }

    @Override
    public Object getVodRecommendation(final String filterName, final int filterKey,
                                       final Continuation<? super VodRecommendation> arg2) {
        // A row must match both filter_name and filter_key; the first match is returned.
        final String _sql = "select * from tbl_vod_recommendation t where t.filter_name = ? and t.filter_key = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null filterName binds NULL, and in SQL filter_name = NULL is never true, so such a
        // lookup finds no row.
        if (filterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filterName);
        }
        // The int key is widened to long for binding.
        _argIndex = 2;
        _statement.bindLong(_argIndex, filterKey);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<VodRecommendation>() {
                    @Override
                    public VodRecommendation call() throws Exception {
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfFilterName = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_name");
                            final int _cursorIndexOfFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_key");
                            final int _cursorIndexOfFilterWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_weight");
                            final VodRecommendation _result;
                            if (_cursor.moveToFirst()) {
                                final String _tmpFilterName;
                                // A NULL filter_name is read back as a Java null.
                                if (_cursor.isNull(_cursorIndexOfFilterName)) {
                                    _tmpFilterName = null;
                                } else {
                                    _tmpFilterName = _cursor.getString(_cursorIndexOfFilterName);
                                }
                                final int _tmpFilterKey;
                                // filter_key is read as int and filter_weight as long, matching
                                // the values passed to the VodRecommendation constructor below.
                                _tmpFilterKey = _cursor.getInt(_cursorIndexOfFilterKey);
                                final long _tmpFilterWeight;
                                _tmpFilterWeight = _cursor.getLong(_cursorIndexOfFilterWeight);
                                _result = new VodRecommendation(_tmpFilterName, _tmpFilterKey, _tmpFilterWeight);
                            } else {
                                _result = null;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            _statement.release();
                        }
                    }
                }, arg2);
    }

    @Override
    public Object insertVodRecommendation(final VodRecommendation recommendation,
                                          final Continuation<? super Unit> arg1) {
        // Same transaction pattern as insertChannelRecommendation; a clashing row is replaced
        // through INSERT OR REPLACE.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // This has the same ordering as insertChannelRecommendation: setTransactionSuccessful()
                    // only on success, endTransaction() always.
                    __insertAdapterOfVodRecommendation.insert(recommendation);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, arg1);
    }

    @Override
    public Object getVodRecommendations(final String filterName,
                                        final Continuation<? super List<VodRecommendation>> arg1) {
        // Returns every row for one filter name whose weight exceeds 10, ascending by weight; a
        // weight of 10 is left out.
        final String _sql = "select * from tbl_vod_recommendation t where t.filter_name = ? and t.filter_weight > 10 order by t.filter_weight";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binding NULL here makes filter_name = NULL false for every row, so a null name yields an
        // empty list.
        if (filterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filterName);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<VodRecommendation>>() {
                    @Override
                    public List<VodRecommendation> call() throws Exception {
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfFilterName = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_name");
                            final int _cursorIndexOfFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_key");
                            final int _cursorIndexOfFilterWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_weight");
                            // Empty rather than null when nothing passes the filter.
                            final List<VodRecommendation> _result = new ArrayList<VodRecommendation>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final VodRecommendation _item;
                                final String _tmpFilterName;
                                if (_cursor.isNull(_cursorIndexOfFilterName)) {
                                    _tmpFilterName = null;
                                } else {
                                    _tmpFilterName = _cursor.getString(_cursorIndexOfFilterName);
                                }
                                final int _tmpFilterKey;
                                _tmpFilterKey = _cursor.getInt(_cursorIndexOfFilterKey);
                                final long _tmpFilterWeight;
                                _tmpFilterWeight = _cursor.getLong(_cursorIndexOfFilterWeight);
                                _item = new VodRecommendation(_tmpFilterName, _tmpFilterKey, _tmpFilterWeight);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            // Same cleanup as the other reads: cursor closed, then the pooled
                            // query released.
                            _cursor.close();
                            _statement.release();
                        }
                    }
                }, arg1);
    }
}
