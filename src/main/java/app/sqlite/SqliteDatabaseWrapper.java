/*
 * Adapts an Android SQLiteDatabase to the SupportDatabase interface. Transaction, exec, path and
 * status calls pass straight to the wrapped database. Both query paths compile the SQL with an
 * empty argument array and use a cursor factory, so the SupportQuery binds its own arguments onto
 * the compiled program. Compiled statements come back wrapped in SqliteStatementWrapper.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

import db.SimpleQuery;
import db.SqliteCompat;
import db.SupportDatabase;
import db.SupportQuery;
import db.SupportStatement;

class SqliteDatabaseWrapper implements SupportDatabase {
    /**
     * Passed as the selection arguments of every query, so no strings are bound by the platform;
     * all binding comes from SupportQuery.bindTo inside the cursor factory.
     */
    private static final String[] NO_ARGS = new String[0];

    private final SQLiteDatabase database;

    SqliteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public void beginTransactionNonExclusive() {
        database.beginTransactionNonExclusive();
    }

    @Override
    public Cursor rawQuery(String sql) {
        // Wraps plain SQL in a SimpleQuery and routes it through query, so raw and prepared
        // queries share one cursor path.
        return query(new SimpleQuery(sql));
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public Cursor queryWithCancellation(final SupportQuery supportQuery, CancellationSignal cancellationSignal) {
        // Uses the same binding scheme as query, but builds the cursor through SqliteCompat with
        // the caller's CancellationSignal and a null edit table.
        return SqliteCompat.rawQueryWithFactory(database, supportQuery.getSql(), NO_ARGS, null, cancellationSignal,
                new SQLiteDatabase.CursorFactory() {
                    @Override
                    public Cursor newCursor(
                            SQLiteDatabase db,
                            SQLiteCursorDriver masterQuery,
                            String editTable,
                            SQLiteQuery query
                    ) {
                        // The factory receives the compiled SQLiteQuery before any rows are read,
                        // so the arguments bound here are in place when the cursor first fills.
                        supportQuery.bindTo(new SqliteProgramWrapper(query));
                        return new SQLiteCursor(masterQuery, editTable, query);
                    }
                });
    }

    boolean belongsTo(SQLiteDatabase database) {
        // Compares references, not paths, so a different SQLiteDatabase opened on the same file
        // does not match.
        return this.database == database;
    }

    @Override
    public Cursor query(final SupportQuery supportQuery) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                supportQuery.bindTo(new SqliteProgramWrapper(query));
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, supportQuery.getSql(), NO_ARGS, null);
    }

    @Override
    public void close() throws IOException {
        database.close();
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public String getPath() {
        return database.getPath();
    }

    @Override
    public List<Pair<String, String>> getAttachedDbs() {
        return database.getAttachedDbs();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void execSqlNoArgs(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public boolean isDatabaseIntegrityOk() {
        return SqliteCompat.isDatabaseIntegrityOk(database);
    }

    @Override
    public SupportStatement compileStatement(String sql) {
        // Each call compiles a new statement, and closing the returned wrapper closes that
        // SQLiteStatement through SqliteProgramWrapper.close.
        return new SqliteStatementWrapper(database.compileStatement(sql));
    }
}
