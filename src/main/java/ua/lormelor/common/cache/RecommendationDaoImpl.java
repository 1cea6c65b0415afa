package ua.lormelor.common.cache;

import ab.x_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import eb.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import m0.f_2;
import m0.g_2;
import m0.l_2;

import recommendations.ChannelCategoryWeight;
import recommendations.ProgramDao;
import recommendations.VodRecommendation;

import o0.b_2;
import o0.c_2;

import q0.k_2;

/**
 * Every method binds its SQL arguments in the method body, then does the cursor or write work
 * inside a Callable handed to f_2 together with the last argument.
 */
public final class RecommendationDaoImpl implements ProgramDao {
    private final RoomDatabase __db;

    private final g_2<VodRecommendation> __insertAdapterOfVodRecommendation;

    private final g_2<ChannelCategoryWeight> __insertAdapterOfChannelCategoryWeight;

    private final l_2 __preparedStmtOfClearVodRecommendation;

    private final l_2 __preparedStmtOfClearChannelRecommendation;

    /**
     * The two insert adapters and the two delete statements are built once here and reused by
     * every call on this DAO.
     */
    public RecommendationDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfVodRecommendation = new g_2<VodRecommendation>(__db) {
            @Override
            public String d() {
                // OR REPLACE means a row that clashes with an existing key overwrites it instead
                // of failing, so a repeated insert replaces the stored row rather than raising a
                // constraint error.
                return "INSERT OR REPLACE INTO `tbl_vod_recommendation` (`filter_name`,`filter_key`,`filter_weight`) VALUES (?,?,?)";
            }

            @Override
            public void g(final k_2 statement, final VodRecommendation entity) {
                // filter_name is the only column here checked for null; a null name is bound as
                // SQL NULL.
                if (entity.getFilterName() == null) {
                    statement.X(1);
                } else {
                    statement.l(1, entity.getFilterName());
                }
                statement.D(2, entity.getFilterKey());
                statement.D(3, entity.getFilterWeight());
            }
        };
        this.__insertAdapterOfChannelCategoryWeight = new g_2<ChannelCategoryWeight>(__db) {
            @Override
            public String d() {
                // This uses the same replace-on-conflict rule as the VOD insert, and only
                // category_id and category_weight are written.
                return "INSERT OR REPLACE INTO `tbl_channel_recommendation` (`category_id`,`category_weight`) VALUES (?,?)";
            }

            @Override
            public void g(final k_2 statement, final ChannelCategoryWeight entity) {
                statement.D(1, entity.getCategoryId());
                statement.D(2, entity.getCategoryWeight());
            }
        };
        this.__preparedStmtOfClearVodRecommendation = new l_2(__db) {
            @Override
            public String d() {
                // There is no WHERE clause, so every row of the table is removed.
                final String _query = "delete from tbl_vod_recommendation";
                return _query;
            }
        };
        this.__preparedStmtOfClearChannelRecommendation = new l_2(__db) {
            @Override
            public String d() {
                // This also has no WHERE clause and empties the whole channel table.
                final String _query = "delete from tbl_channel_recommendation";
                return _query;
            }
        };
    }

    /**
     * Every column read here is a string or a number, so no converters are listed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertChannelRecommendation(final ChannelCategoryWeight recommendation,
                                              final d_2<? super x_2> arg1) {
        return f_2.b(__db, true, new Callable<x_2>() {
            @Override
            public x_2 call() throws Exception {
                // C() is reached only when h() returns without throwing. i() in finally runs on
                // both paths, so a throwing insert skips C() but still reaches i().
                __db.e();
                try {
                    __insertAdapterOfChannelCategoryWeight.h(recommendation);
                    __db.C();
                    return x_2.a;
                } finally {
                    __db.i();
                }
            }
        }, arg1);
    }

    @Override
    public Object clearVodRecommendations(final d_2<? super x_2> arg0) {
        return f_2.b(__db, true, new Callable<x_2>() {
            @Override
            public x_2 call() throws Exception {
                // _stmt is obtained before e() and handed back through f() in finally, after i().
                // It is returned even when o() throws.
                final k_2 _stmt = __preparedStmtOfClearVodRecommendation.a();
                __db.e();
                try {
                    _stmt.o();
                    __db.C();
                    return x_2.a;
                } finally {
                    __db.i();
                    __preparedStmtOfClearVodRecommendation.f(_stmt);
                }
            }
        }, arg0);
    }

    @Override
    public Object clearChannelRecommendations(final d_2<? super x_2> arg0) {
        return f_2.b(__db, true, new Callable<x_2>() {
            @Override
            public x_2 call() throws Exception {
                // This follows the same order as clearVodRecommendations, with i() before
                // f(_stmt), both in finally.
                final k_2 _stmt = __preparedStmtOfClearChannelRecommendation.a();
                __db.e();
                try {
                    _stmt.o();
                    __db.C();
                    return x_2.a;
                } finally {
                    __db.i();
                    __preparedStmtOfClearChannelRecommendation.f(_stmt);
                }
            }
        }, arg0);
    }


    @Override
    public Object getChannelRecommendation(final long categoryId,
                                           final d_2<? super ChannelCategoryWeight> arg1) {
        // Rows are sorted by weight ascending, so if several rows share this category_id the one
        // with the lowest weight is returned.
        final String _sql = "select * from tbl_channel_recommendation t where t.category_id = ? order by t.category_weight";
        final m0.k_2 _statement = m0.k_2.g(_sql, 1);
        int _argIndex = 1;
        _statement.D(_argIndex, categoryId);
        final CancellationSignal _cancellationSignal = c_2.a();
        return f_2.a(__db, false, _cancellationSignal,
                new Callable<ChannelCategoryWeight>() {
                    @Override
                    public ChannelCategoryWeight call() throws Exception {
                        final Cursor _cursor = c_2.c(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfCategoryId = b_2.e(_cursor, "category_id");
                            final int _cursorIndexOfCategoryWeight = b_2.e(_cursor, "category_weight");
                            final ChannelCategoryWeight _result;
                            // Only the first row is read. With no matching row the result is null.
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
                            // Closing in finally releases the cursor even if a column read throws.
                            _cursor.close();
                            _statement.y();
                        }
                    }
                }, arg1);
    }

    @Override
    public Object getChannelRecommendations(final d_2<? super List<ChannelCategoryWeight>> arg0) {
        // Only weights strictly greater than 10 are kept, so a weight of exactly 10 is left out.
        // The lowest weight comes first.
        final String _sql = "select * from tbl_channel_recommendation t where t.category_weight > 10 order by t.category_weight";
        final m0.k_2 _statement = m0.k_2.g(_sql, 0);
        final CancellationSignal _cancellationSignal = c_2.a();
        return f_2.a(__db, false, _cancellationSignal,
                new Callable<List<ChannelCategoryWeight>>() {
                    @Override
                    public List<ChannelCategoryWeight> call() throws Exception {
                        final Cursor _cursor = c_2.c(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfCategoryId = b_2.e(_cursor, "category_id");
                            final int _cursorIndexOfCategoryWeight = b_2.e(_cursor, "category_weight");
                            // The count only sizes the list. An empty table yields an empty list,
                            // never null.
                            final List<ChannelCategoryWeight> _result = new ArrayList<ChannelCategoryWeight>(_cursor.getCount());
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
                            _statement.y();
                        }
                    }
                }, arg0);
    }

    @Override
    public Object getVodRecommendation(final String filterName, final int filterKey,
                                       final d_2<? super VodRecommendation> arg2) {
        // A null filterName is bound as NULL, and filter_name = NULL is never true in SQL, so a
        // null name finds no row and the result is null.
        final String _sql = "select * from tbl_vod_recommendation t where t.filter_name = ? and t.filter_key = ?";
        final m0.k_2 _statement = m0.k_2.g(_sql, 2);
        int _argIndex = 1;
        if (filterName == null) {
            _statement.X(_argIndex);
        } else {
            _statement.l(_argIndex, filterName);
        }
        _argIndex = 2;
        _statement.D(_argIndex, filterKey);
        final CancellationSignal _cancellationSignal = c_2.a();
        return f_2.a(__db, false, _cancellationSignal,
                new Callable<VodRecommendation>() {
                    @Override
                    public VodRecommendation call() throws Exception {
                        final Cursor _cursor = c_2.c(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfFilterName = b_2.e(_cursor, "filter_name");
                            final int _cursorIndexOfFilterKey = b_2.e(_cursor, "filter_key");
                            final int _cursorIndexOfFilterWeight = b_2.e(_cursor, "filter_weight");
                            final VodRecommendation _result;
                            // Only the first match is read and the query has no ORDER BY, so when
                            // several rows match, which one comes back is not fixed.
                            if (_cursor.moveToFirst()) {
                                final String _tmpFilterName;
                                // A NULL column is read back as a null name, mirroring how the
                                // insert writes it.
                                if (_cursor.isNull(_cursorIndexOfFilterName)) {
                                    _tmpFilterName = null;
                                } else {
                                    _tmpFilterName = _cursor.getString(_cursorIndexOfFilterName);
                                }
                                final int _tmpFilterKey;
                                // filter_key is read as an int and filter_weight as a long.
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
                            _statement.y();
                        }
                    }
                }, arg2);
    }

    @Override
    public Object insertVodRecommendation(final VodRecommendation recommendation,
                                          final d_2<? super x_2> arg1) {
        return f_2.b(__db, true, new Callable<x_2>() {
            @Override
            public x_2 call() throws Exception {
                __db.e();
                try {
                    // This has the same ordering as insertChannelRecommendation: C() only on
                    // success, i() always.
                    __insertAdapterOfVodRecommendation.h(recommendation);
                    __db.C();
                    return x_2.a;
                } finally {
                    __db.i();
                }
            }
        }, arg1);
    }

    @Override
    public Object getVodRecommendations(final String filterName,
                                        final d_2<? super List<VodRecommendation>> arg1) {
        // It uses the same weight > 10 cutoff and ascending order as the channel list. A null
        // filterName matches no rows and gives an empty list.
        final String _sql = "select * from tbl_vod_recommendation t where t.filter_name = ? and t.filter_weight > 10 order by t.filter_weight";
        final m0.k_2 _statement = m0.k_2.g(_sql, 1);
        int _argIndex = 1;
        if (filterName == null) {
            _statement.X(_argIndex);
        } else {
            _statement.l(_argIndex, filterName);
        }
        final CancellationSignal _cancellationSignal = c_2.a();
        return f_2.a(__db, false, _cancellationSignal,
                new Callable<List<VodRecommendation>>() {
                    @Override
                    public List<VodRecommendation> call() throws Exception {
                        final Cursor _cursor = c_2.c(__db, _statement, false, null);
                        try {
                            final int _cursorIndexOfFilterName = b_2.e(_cursor, "filter_name");
                            final int _cursorIndexOfFilterKey = b_2.e(_cursor, "filter_key");
                            final int _cursorIndexOfFilterWeight = b_2.e(_cursor, "filter_weight");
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
                            _cursor.close();
                            _statement.y();
                        }
                    }
                }, arg1);
    }
}
