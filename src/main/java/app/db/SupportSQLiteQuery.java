package app.db;

/**
 * A query with its SQL and a way to bind its arguments to a compiled program.
 */
public interface SupportSQLiteQuery {
    String getSql();

    /**
     * The values bound here must match the placeholders in getSql(), in number and in position.
     */
    void bindTo(SupportSQLiteProgram program);
}
