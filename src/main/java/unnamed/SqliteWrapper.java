/*
 * Wraps one SQLite closable. Transaction, exec and query calls cast it to SQLiteDatabase, and bind
 * calls cast it to SQLiteProgram, so each call works only on the matching kind and throws
 * ClassCastException on the other. close picks its cast by mode: 0 closes a database, and any
 * other value closes a program. Plain SQL text is wrapped in a CodecProfile whose name rawQuery
 * passes as the query.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import java.io.Closeable;

/**
 * Wraps either a SQLite database (mode 0) or a compiled SQLite program.
 */
public class SqliteWrapper implements Closeable {
    /**
     * Shared empty array, passed as the selection arguments of every query.
     */
    public static final String[] NO_ARGS = {};
    public final SQLiteClosable delegate;
    public final byte mode;

    public SqliteWrapper(SQLiteClosable delegate, byte mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public final void beginTransaction2() {
        ((SQLiteDatabase) delegate).beginTransaction();
    }

    /**
     * Bind indices are 1-based, as SQLiteProgram requires.
     */
    public final void bindBlob2(int index, byte[] value) {
        ((SQLiteProgram) delegate).bindBlob(index, value);
    }

    public final void bindLong2(int index, long value) {
        ((SQLiteProgram) delegate).bindLong(index, value);
    }

    public final void bindNull2(int index) {
        ((SQLiteProgram) delegate).bindNull(index);
    }

    public final void bindString2(int index, String value) {
        ((SQLiteProgram) delegate).bindString(index, value);
    }

    public final void endTransaction2() {
        ((SQLiteDatabase) delegate).endTransaction();
    }

    public final void execSql(String sql) {
        ((SQLiteDatabase) delegate).execSQL(sql);
    }

    public final Cursor queryString(String sql) {
        // Kind 4 affects only CodecProfile.toString, which then falls back to Object.toString.
        return rawQuery(new CodecProfile(sql, (byte) 4));
    }

    public final void setTransactionSuccessful2() {
        ((SQLiteDatabase) delegate).setTransactionSuccessful();
    }

    public final Cursor rawQuery(SqlQuery query) {
        // The cursor factory receives the whole query object; the trailing null is the edit-table
        // argument.
        return ((SQLiteDatabase) delegate).rawQueryWithFactory(new QueryCursorFactory(query), query.getName(), NO_ARGS, null);
    }

    @Override
    public final void close() {
        byte mode = this.mode;
        Object closable = this.delegate;
        switch (mode) {
            case 0:
                ((SQLiteDatabase) closable).close();
                return;
            default:
                ((SQLiteProgram) closable).close();
                return;
        }
    }
}
