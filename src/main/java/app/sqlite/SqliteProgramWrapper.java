/*
 * Forwards each bind call and close unchanged to the wrapped SQLiteProgram, so a SupportQuery or
 * SupportStatement can bind arguments without touching Android types. Indexes follow SQLite's
 * convention and start at 1, and the same wrapper serves both cursor queries and compiled
 * statements.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import db.SupportProgram;

class SqliteProgramWrapper implements SupportProgram {
    private final SQLiteProgram program;

    SqliteProgramWrapper(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }
}
