/*
 * Declares the database operations the rest of the program works against: compiling statements,
 * transaction control, plain and argument-bound SQL execution, and cursor queries built from a
 * SupportSQLiteQuery, optionally cancellable through a CancellationSignal.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SupportSQLiteDatabase extends Closeable {

    SupportSQLiteStatement compileStatement(String sql);

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    boolean isWriteAheadLogging();

    List<Pair<String, String>> getAttachedDbs();

    boolean isOpen();

    String getPath();

    void execSQL(String sql);

    void executeSql(String sql, Object[] selectionArgs);

    Cursor query(SupportSQLiteQuery query);

    Cursor query(SupportSQLiteQuery query, CancellationSignal signal);

    Cursor rawQuery(String query);
}
