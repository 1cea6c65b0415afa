/*
 * Adds execution to the bind-and-close wrapper. The statement is held twice: as the SQLiteProgram
 * in the superclass for binding, and here typed as SQLiteStatement for running updates and
 * inserts.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import db.SupportStatement;

class SqliteStatementWrapper extends SqliteProgramWrapper implements SupportStatement {
    private final SQLiteStatement statement;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }
}
