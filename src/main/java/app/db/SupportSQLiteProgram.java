/*
 * Declares one typed binding call for each SQLite value kind that SimpleSQLiteQuery.bindArgument
 * dispatches onto: null, real, integer, blob and text.
 */
package app.db;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {
    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindString(int index, String value);
}
