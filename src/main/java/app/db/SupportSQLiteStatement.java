/*
 * Adds insert and update/delete execution to a bindable program.
 */
package app.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    long executeInsert();

    int executeUpdateDelete();
}
